/*
 * Shows one native express feed ad inside a container supplied by the caller. showFeed keeps the
 * callback and container, creates an event reporter, and then either reuses an ad cached by
 * AdReporter or requests a new one. The request goes out at once if the mediation config has
 * loaded; otherwise it waits for configCallback. A fetched ad gets its listeners from
 * bindAdListeners before render, and its express view replaces the container's children on render
 * success. Every failure reaches the callback as code 11000, and destroy unregisters the config
 * callback, releases the ad and drops the callback.
 */
package ad.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.bytedance.msdk.api.nativeAd.TTVideoListener;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.List;

import ad.sdk.lib.core.FeedAdLoader;
import ad.sdk.lib.core.util.AdReporter;
import ad.sdk.lib.core.util.DeviceMetrics;
import ad.sdk.lib.core.util.DeviceUtil;
import ad.sdk.lib.core.util.VideoOptionFactory;

@Deprecated()
public class FeedAd extends BaseAd implements FeedAdLoader {
    /**
     * Set by showFeed and nulled by destroy; every listener checks it for null, so SDK events that
     * arrive after destroy are dropped instead of forwarded.
     */
    public FeedCallback callback;
    public TTNativeAd nativeAd;
    public TTUnifiedNativeAd unifiedAd;
    /**
     * Used later by the render-success and dislike handlers, and its context is cast to Activity
     * in bindAdListeners, so it must belong to an Activity.
     */
    public ViewGroup container;

    public FeedAd(QfqAdSlot slot, QfqAdInfo adInfo, Activity activity) {
        super(slot, adInfo, activity, false);
    }

    @Override
    public void showFeed(ViewGroup container, @NonNull final FeedCallback callback) {
        this.callback = callback;
        this.container = container;
        // A new reporter is created on each showFeed call; onAdShow later adds the serving
        // platform details to it.
        eventReporter = QfqEventReporter.create(slot, 0, getAdInfo());
        // Without an ad id nothing can be requested, so the caller gets error 11000 and no load
        // starts.
        if (getAdInfo() == null || TextUtils.isEmpty(getAdInfo().getAdId())) {
            log("QFQFeedAd", "onError", "广告信息获取错误");
            if (this.callback != null) {
                this.callback.onError(11000, "信息流异常");
            }
            return;
        }
        // The cached path skips loading and render; listeners are bound first, and the express
        // view is attached at once only if it already exists.
        nativeAd = AdReporter.getInstance().getCachedAd(getAdInfo());
        if (nativeAd != null) {
            bindAdListeners();
            if (nativeAd.getExpressView() != null) {
                this.container.removeAllViews();
                this.container.addView(nativeAd.getExpressView());
            }
        } else {
            loadWhenConfigReady();
        }
    }

    @Override
    public void destroy() {
        TTMediationAdSdk.unregisterConfigCallback(configCallback);
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        callback = null;
    }

    /**
     * The load must wait for the mediation config: when it is not ready, configCallback is
     * registered and calls loadAd once the config arrives, and destroy unregisters it.
     */
    public final void loadWhenConfigReady() {
        if (TTMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    public final void loadAd() {
        unifiedAd = new TTUnifiedNativeAd(getActivity(), getAdInfo().getAdId());

        TTVideoOption videoOption = VideoOptionFactory.create();
        // Requests a single express ad (style type 1) whose width comes from DeviceMetrics for the
        // slot's width, with the height passed as 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(videoOption)
                .setAdStyleType(1)
                .setImageAdSize(DeviceMetrics.getExpressWidth(getActivity(), slot.getAdWidth()), 0)
                .setAdCount(1)
                .build();

        unifiedAd.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> list) {
                // A null or empty result counts as a failure and uses the same code 11000 as a
                // load error.
                if (list == null || list.size() <= 0) {
                    log("QFQFeedAd", "onError", "没广告返回");
                    if (callback != null) {
                        callback.onError(11000, "信息流异常");
                    }
                    return;
                }
                // Only the first ad is used, which matches the ad count of 1 set on the slot.
                nativeAd = list.get(0);
                renderNativeAd();
            }

            @Override
            public void onAdLoadedFial(AdError adError) {
                log("QFQFeedAd", "onError", adError.message);
                if (callback != null) {
                    callback.onError(11000, "信息流异常");
                }
            }
        });
    }

    public final void renderNativeAd() {
        // Listeners must be bound before render, or onRenderSuccess and onRenderFail would fire
        // with nobody to attach the view or report the error.
        bindAdListeners();
        nativeAd.render();
    }

    public final void bindAdListeners() {
        nativeAd.setTTNativeAdListener(new TTNativeExpressAdListener() {
            @Override
            public void onAdClick() {
                log("QFQFeedAd", "onAdClicked", "");
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onAdShow() {
                // Platform details are added to the reporter only for a positive platform id that
                // DeviceUtil maps to a non-empty name; otherwise the reporter stays unchanged.
                if (nativeAd.getAdNetworkPlatformId() > 0) {
                    String platform = DeviceUtil.getPlatformName(nativeAd.getAdNetworkPlatformId());
                    if (!TextUtils.isEmpty(platform)) {
                        eventReporter.platform(platform).codeId(nativeAd.getAdNetworkRitId()).extValue("csj_un");
                    }
                }
                log("QFQFeedAd", "onAdShow", "");
                if (callback != null) {
                    callback.onAdShow();
                }
                AdReporter.getInstance().reportShow(getActivity(), slot, getAdInfo());
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                log("QFQFeedAd", "onRenderFail", msg);
                if (callback != null) {
                    callback.onError(11000, "信息流异常");
                }
            }

            @Override
            public void onRenderSuccess(float width, float height) {
                // Guards against destroy having nulled nativeAd before the render result arrived;
                // the old content is cleared so only this ad's view remains.
                if (nativeAd != null && nativeAd.getExpressView() != null) {
                    container.removeAllViews();
                    container.addView(nativeAd.getExpressView());
                }
            }
        });

        // The dislike dialog needs an Activity; the cast throws ClassCastException if the
        // container's context is not one.
        nativeAd.setDislikeCallback((Activity) container.getContext(), new TTDislikeCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value) {
                // Picking a dislike reason only clears the container; the callback is not told.
                container.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }
        });

        nativeAd.setTTVideoListener(new TTVideoListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoCompleted() {

            }

            @Override
            public void onVideoError(AdError error) {
                // Video playback errors reach the caller the same way as load and render failures.
                log("QFQFeedAd", "onError", error.message);
                if (callback != null) {
                    callback.onError(11000, "信息流异常");
                }
            }
        });
    }

    /**
     * Created with the object, so it is the same instance for registration in loadWhenConfigReady
     * and unregistration in destroy.
     */
    public TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            loadAd();
        }
    };
}
