/*
 * Static entry points for showing each ad kind. Rewarded, fullscreen and interstitial ads come
 * from createVideo, which prefers an ad preloaded by AdCache and otherwise builds and loads a new
 * VideoAd. Feed ads are shown inside a QfqPopWindow, placed either in a caller's container or in a
 * non-cancelable Dialog, with AdParams turned into the window's JSON by toPopJson. Static fields
 * hold one interstitial waiting for showInterstitial and one bottom pod ad, so each new load
 * replaces the previous one.
 */
package vip.qqf.component.ad;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import ad.provider.FeedAd;
import ad.provider.VideoAd;
import ad.sdk.lib.core.FeedAdLoader;
import app.ads.util.AdEngine;
import lib.core.core.ad.AdCallback;
import lib.core.core.ad.AdParams;
import sdk.common.core.util.AdCache;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;

/**
 * 各形式广告的入口：广告代码在 SDK 配置中查到渠道广告id后加载展示
 */
public class QfqAdLoaderUtil {
    /**
     * Set by loadIntAd when not immediate. showInterstitial takes and clears it, so it is shown at
     * most once and a second load overwrites one not yet shown.
     */
    private static VideoAd interstitial;
    /**
     * podAd and podView are set together in showPodAd; a non-null podView means podAd is the ad
     * inside it.
     */
    private static FeedAd podAd;
    private static FrameLayout podView;

    public interface OnCloseListener {
        void onClose(String data);

        /**
         * 弹窗中的信息流展示、被点击
         */
        default void onAdShow() {
        }

        default void onAdClicked() {
        }
    }

    /**
     * 插屏：immediate 时加载完即展示，否则留到 showInterstitial
     */
    public static void loadIntAd(Activity activity, int positionType, String posId, boolean immediate) {
        // Loading starts here either way. A preloaded non-rewarded ad for posId is used when
        // AdCache holds one.
        VideoAd ad = createVideo(activity, posId, positionType, false);
        if (immediate) {
            // The immediate path discards the result through ignore().
            ad.show(activity, ignore());
        } else {
            interstitial = ad;
        }
    }

    public static void showInterstitial(Activity activity, AdCallback callback) {
        VideoAd ad = interstitial;
        // Cleared before the null check, so a stored ad is handed out only once.
        interstitial = null;
        if (ad == null) {
            if (callback != null) {
                // Without a stored ad the callback gets false and a message. A null callback is
                // accepted here.
                callback.onResult(false, "没有加载好的插屏");
            }
            return;
        }
        ad.show(activity, callback == null ? ignore() : callback);
    }

    public static void showVideoAd(Activity activity, String adCode, boolean showPopWindow, AdCallback callback) {
        // The rewarded flag true matches only ads cached by AdCache.cacheVideo.
        createVideo(activity, adCode, AdEngine.TYPE_VIDEO, true).show(activity, callback);
    }

    public static void showFullVideoAd(Activity activity, String adCode, boolean showPopWindow, AdCallback callback) {
        createVideo(activity, adCode, AdEngine.TYPE_FULL_VIDEO, false).show(activity, callback);
    }

    public static void showFullscreenAd(Activity activity, String adCode, AdCallback callback) {
        createVideo(activity, adCode, AdEngine.TYPE_FULL_VIDEO, false).show(activity, callback);
    }

    /**
     * 按类型展示：激励视频、全屏视频、插屏，其余为信息流弹窗
     */
    public static void showAd(Activity activity, int type, String adCode, final AdCallback callback) {
        // For example, TYPE_INTERACTION with code A takes a cached non-rewarded ad for A if one is
        // present, or else loads one. Any unlisted type shows a feed dialog.
        switch (type) {
            case AdEngine.TYPE_VIDEO:
                showVideoAd(activity, adCode, false, callback);
                break;
            case AdEngine.TYPE_FULL_VIDEO:
            case AdEngine.TYPE_INTERACTION:
                createVideo(activity, adCode, type, false).show(activity, callback);
                break;
            default:
                // This branch reports success with the ad code on every close, whatever button or
                // error closed it. It needs a non-null callback.
                showFeedAd(activity, "dialog", new AdParams().setAdCode(adCode), new OnCloseListener() {
                    @Override
                    public void onClose(String data) {
                        callback.onResult(true, adCode);
                    }

                    @Override
                    public void onAdShow() {
                        callback.onShow();
                    }

                    @Override
                    public void onAdClicked() {
                        callback.onClick();
                    }
                });
                break;
        }
    }

    /**
     * 信息流与奖励信息显示在 container 中，关闭或广告出错时移除并回调（按钮的 data 或错误）
     */
    public static void showFeedAd(Activity activity, final ViewGroup container, AdParams params, final OnCloseListener listener) {
        // The one-element array lets the close lambda reach the window created in the same
        // statement.
        final QfqPopWindow[] pop = new QfqPopWindow[1];
        pop[0] = new QfqPopWindow(activity, toPopJson(params), true, data -> {
            // The window view leaves the container before the listener runs.
            container.removeView(pop[0].view);
            listener.onClose(data);
        });
        container.addView(pop[0].view);
        // The ad loads only after the view is in the container, and its show and click events go
        // to the same listener.
        pop[0].loadAd(listener);
    }

    /**
     * 信息流与奖励信息显示在弹窗中（from 为来源）
     */
    public static void showFeedAd(Activity activity, String from, AdParams params, OnCloseListener listener) {
        // Reports the call, with the source as value, before the dialog opens.
        QfqEventReporter.create().className("QfqAdLoaderUtil").methodName("showFeedAd").paramValue(from).report();
        showDialog(activity, toPopJson(params), listener);
    }

    /**
     * 挂件广告：信息流浮在页面底部，show 为 false 时移除
     */
    public static void showPodAd(Activity activity, String posId, boolean show) {
        // An existing pod is destroyed and detached first, so at most one pod exists, and show
        // false only removes it.
        if (podView != null) {
            podAd.destroy();
            if (podView.getParent() != null) {
                ((ViewGroup) podView.getParent()).removeView(podView);
            }
            podView = null;
        }
        if (!show) {
            return;
        }
        podView = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added to the activity's content root at full width, pinned to the bottom at its own
        // height.
        content.addView(podView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Load errors are ignored, and the empty pod view stays until the next call.
        podAd = loadFeed(activity, posId, podView, (code, message) -> {
        });
    }

    /**
     * 弹窗 v3：json 为 QfqPopWindowModel 写出的内容，关闭时回调所按按钮的 data
     */
    public static void showPopV3Window(Activity activity, String fromUrl, int dialogType, String json, OnCloseListener listener) {
        QfqEventReporter.create().className("QfqAdLoaderUtil").methodName("showPopV3Window")
                .paramValue(fromUrl).extValue(String.valueOf(dialogType)).report();
        showDialog(activity, json, listener);
    }

    public static FeedAd loadFeed(Activity activity, String adCode, ViewGroup container, FeedAdLoader.FeedCallback callback) {
        // Size 0 x 0 is passed. QfqAdInfo.find may give null for an unknown code, as
        // AdCache.cacheFeed checks.
        QfqAdSlot slot = new QfqAdSlot.Builder().adCode(adCode).adViewAcceptedSize(0, 0).build();
        FeedAd ad = new FeedAd(slot, QfqAdInfo.find(adCode, null), activity);
        ad.showFeed(container, callback);
        return ad;
    }

    private static void showDialog(Activity activity, String json, final OnCloseListener listener) {
        final Dialog dialog = new Dialog(activity);
        // Built with closeOnAdError false, so an ad error only hides the ad area and the dialog
        // stays until a button closes it.
        QfqPopWindow pop = new QfqPopWindow(activity, json, false, data -> {
            dialog.dismiss();
            listener.onClose(data);
        });
        dialog.setContentView(pop.view);
        // Back presses and outside taps do not dismiss the dialog; only a close from the window
        // does.
        dialog.setCancelable(false);
        dialog.show();
        // The ad loads after show, once the view is inside the dialog.
        pop.loadAd(listener);
    }

    private static String toPopJson(AdParams params) {
        // Reward text prefers coin, then a positive amount. For example, empty coin and amount 50
        // give "50"; amount 0 gives null.
        String reward = !TextUtils.isEmpty(params.coin) ? params.coin
                : params.amount > 0 ? String.valueOf(params.amount) : null;
        // Dialog type is 0 with a reward or showReward, else 2. A null title becomes an empty
        // string only when no reward applies.
        return new QfqPopWindowModel()
                .setDialogType(params.showReward || reward != null ? 0 : 2)
                .setTitle(params.title == null && !params.showReward && reward == null ? "" : params.title)
                .setRewardCount(reward)
                .setDesc(params.subTitle)
                .setAdCode(params.adCode)
                .setAdType(params.style)
                .setCloseBtnData(params.mode)
                .toString();
    }

    /**
     * 预加载过的同形式广告优先
     */
    private static VideoAd createVideo(Activity activity, String adCode, int type, boolean reward) {
        // take removes any matching preload. If that preload carries an error, a new VideoAd is
        // built and loaded instead.
        VideoAd ad = AdCache.take(adCode, reward);
        if (ad == null || ad.error != null) {
            QfqAdSlot slot = new QfqAdSlot.Builder().adCode(adCode).adViewAcceptedSize(1080, 1920).build();
            ad = new VideoAd(slot, QfqAdInfo.find(adCode, null), activity, type, reward, false);
            ad.load();
        }
        return ad;
    }

    /**
     * Callback that ignores the result, used where the caller gives none.
     */
    private static AdCallback ignore() {
        return (success, message) -> {
        };
    }
}
