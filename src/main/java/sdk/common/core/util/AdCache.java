/*
 * Preloads ads for the ad codes the page sends as a JSON array, so a later show need not wait.
 * Video, fullscreen and interstitial codes become VideoAd objects in a static map keyed by code,
 * which QfqAdLoaderUtil.createVideo pulls out once through take. Feed codes are loaded through the
 * mediation SDK and handed to AdReporter instead. A feed load waits for the mediation config when
 * it has not arrived yet.
 */
package sdk.common.core.util;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.provider.VideoAd;
import ad.sdk.lib.core.util.AdReporter;
import ad.sdk.lib.core.util.DeviceMetrics;
import ad.sdk.lib.core.util.VideoOptionFactory;
import app.ads.util.AdEngine;

/**
 * 预加载广告：JS 给出广告代码的 JSON 数组，加载好的广告在展示同一代码时使用
 */
public class AdCache {
    /**
     * Holds one preloaded ad per code. Caching the same code again replaces the entry, and entries
     * leave only through take or remove.
     */
    private static final Map<String, VideoAd> videos = new HashMap<>();

    public static void cacheVideo(Activity activity, String jsonPosArray) {
        for (String code : parseCodes(jsonPosArray)) {
            // Only this path stores ads with reward true, so take(code, true) matches these and
            // never a fullscreen or interstitial ad for the same code.
            cacheVideoAd(activity, code, AdEngine.TYPE_VIDEO, true);
        }
    }

    public static void cacheFullscreen(Activity activity, String jsonPosArray) {
        for (String code : parseCodes(jsonPosArray)) {
            cacheVideoAd(activity, code, AdEngine.TYPE_FULL_VIDEO, false);
        }
    }

    public static void cacheInteraction(Activity activity, String jsonPosArray) {
        for (String code : parseCodes(jsonPosArray)) {
            cacheVideoAd(activity, code, AdEngine.TYPE_INTERACTION, false);
        }
    }

    public static void cacheFeed(final Activity activity, String jsonPosArray) {
        for (String code : parseCodes(jsonPosArray)) {
            // Codes that the SDK config does not know are skipped.
            final QfqAdInfo info = QfqAdInfo.find(code, null);
            if (info == null) {
                continue;
            }
            // When the mediation config is not ready, the load is registered to run once it
            // arrives. Each code registers its own callback.
            if (TTMediationAdSdk.configLoadSuccess()) {
                loadFeed(activity, info);
            } else {
                TTMediationAdSdk.registerConfigCallback(() -> loadFeed(activity, info));
            }
        }
    }

    /**
     * 取出预加载的视频广告（只用一次）；没有或形式不符时为 null
     */
    public static VideoAd take(String code, boolean reward) {
        VideoAd ad = videos.get(code);
        // When the kind differs, the entry stays in the map, so a rewarded preload is never handed
        // to a non-rewarded show.
        if (ad == null || ad.reward != reward) {
            return null;
        }
        // Removing the entry on a match makes each preloaded ad usable once.
        return videos.remove(code);
    }

    public static void remove(String code) {
        videos.remove(code);
    }

    private static void cacheVideoAd(Activity activity, String code, int type, boolean reward) {
        QfqAdSlot slot = new QfqAdSlot.Builder().adCode(code).adViewAcceptedSize(1080, 1920).build();
        VideoAd ad = new VideoAd(slot, QfqAdInfo.find(code, null), activity, type, reward, true);
        ad.load();
        // error is checked right after load(), and only an ad with no error at that point is
        // stored.
        if (ad.error == null) {
            videos.put(code, ad);
        }
    }

    private static void loadFeed(Activity activity, final QfqAdInfo info) {
        // Requests one ad at the width DeviceMetrics gives, with height 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(VideoOptionFactory.create())
                .setAdStyleType(1)
                .setImageAdSize(DeviceMetrics.getExpressWidth(activity, 0), 0)
                .setAdCount(1)
                .build();
        new TTUnifiedNativeAd(activity, info.getAdId()).loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> list) {
                // Only the first ad is rendered and passed to AdReporter with its info. A failed
                // load does nothing.
                if (list != null && !list.isEmpty()) {
                    list.get(0).render();
                    AdReporter.getInstance().cacheAd(info, list.get(0));
                }
            }

            @Override
            public void onAdLoadedFial(AdError adError) {
            }
        });
    }

    /**
     * Null or malformed input is logged and gives an empty list, so nothing is cached.
     */
    private static List<String> parseCodes(String jsonPosArray) {
        List<String> codes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonPosArray);
            for (int i = 0; i < array.length(); i++) {
                codes.add(array.optString(i));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return codes;
    }
}
