/*
 * Loads a splash ad through the SDK's TTAdNative and places its view in a container that must be
 * visible. show delegates to loadSplash, and both the error and timeout handlers call show again
 * until retryCount reaches maxRetryCount; after that the callback gets code 2100. On success the
 * view is added, a skip timer may be started through ExposureTracker, download events are logged,
 * and interaction events are forwarded to the callback. retryCount and adShown are instance
 * fields, so the attempt count and the single onAdShow notification carry across reloads.
 */
package ad.provider;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import ad.sdk.lib.core.listener.SplashSkipListener;
import ad.sdk.lib.core.util.PlatformUtil;
import ad.sdk.lib.core.tracker.ExposureTracker;
import ad.sdk.lib.core.manager.AppContext;

public class SplashAd extends BaseAd implements ads.core.ad.splash.SplashAd {
    /**
     * Counts failed attempts across reloads; nothing in this class resets it.
     */
    public int retryCount = 0;
    /**
     * With the default of 2, the first failure raises retryCount to 1 and reloads, and the second
     * raises it to 2 and reports the error, so two requests are made at most.
     */
    public int maxRetryCount = 2;
    /**
     * Makes callback.onAdShow fire once per instance even when the SDK reports the show more than
     * once.
     */
    public boolean adShown = false;

    public SplashAd(QfqAdSlot slot, QfqAdInfo adInfo, String appId, Activity activity) {
        super(slot, adInfo, appId, activity, false);
    }

    public void loadSplash(final ViewGroup container, @NonNull final Callback callback, boolean forAd) {
        eventReporter = QfqEventReporter.create(slot, 1, getAdInfo());
        // A missing ad manager means the SDK has not been initialized, so no request can be built.
        if (AppContext.getInstance().getAdManager() == null) {
            log("QFQSplashAd", "onError", "qfq尚未初始化");
            callback.onError(2100, "启动图异常", getErrorExtra());
            return;
        }
        // Both INVISIBLE and GONE containers are rejected before any request is made.
        if (container.getVisibility() != View.VISIBLE) {
            log("QFQSplashAd", "onError", "容器view不可见");
            callback.onError(2100, "启动图容器必须可见", getErrorExtra());
            return;
        }
        TTAdNative ttAdNative = AppContext.getInstance().getAdManager().createAdNative(getActivity());
        log("QFQSplashAd", "OnAdRequest", "");
        final String adId = getAdInfo().getAdId();
        // The last argument passes 5000 ms as the load timeout, after which onTimeout runs.
        ttAdNative.loadSplashAd(createAdSlot(slot, adId), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The index is captured before the increment, so the first failure is logged as
                // times(0) and the second as times(1).
                final String message = "times(" + retryCount + ")" + msg;
                log("QFQSplashAd", "onError", message);
                retryCount++;
                // reload until the allowed number of attempts is used up
                if (retryCount < maxRetryCount) {
                    // Retrying through show re-enters loadSplash, which recreates the reporter and
                    // the TTAdNative and checks the container again.
                    show(container, callback);
                } else if (container != null) {
                    // The final error is posted to the container's message queue instead of being
                    // called directly.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(2100, message, getErrorExtra());
                        }
                    });
                } else {
                    callback.onError(2100, message, getErrorExtra());
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (ttSplashAd == null) {
                    log("QFQSplashAd", "onError", "广告为空");
                    callback.onError(2100, "启动图异常", getErrorExtra());
                    return;
                }
                // Clears earlier views so only the splash view is shown.
                container.removeAllViews();
                View view = ttSplashAd.getSplashView();
                container.addView(view);
                // The value PlatformUtil returns for the slot code and this key is used as the
                // skip time; only a positive value starts ExposureTracker, whose skip event
                // becomes callback.onSkip.
                int skipTime = PlatformUtil.getPlatformPriority(slot.getAdCode(), "csj");
                if (skipTime > 0) {
                    ExposureTracker.getInstance().trackExposure(view, skipTime, new SplashSkipListener() {
                        @Override
                        public void onAdSkip() {
                            callback.onSkip();
                        }
                    });
                }
                // Download progress is only logged; none of these events reach the callback.
                ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        log("QFQSplashAd", "onDownloadPaused", String.format("%d,%d,%s,%s", totalBytes, currBytes, fileName, appName));

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        log("QFQSplashAd", "onDownloadFailed", String.format("%d,%d,%s,%s", totalBytes, currBytes, fileName, appName));
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        log("QFQSplashAd", "onDownloadFinished", String.format("%s,%s", fileName, appName));
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        log("QFQSplashAd", "onInstalled", String.format("%s,%s", fileName, appName));
                    }
                });
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        log("QFQSplashAd", "onAdClicked", "" + type);
                        callback.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        log("QFQSplashAd", "onAdShow", "" + type);
                        if (!adShown) {
                            callback.onAdShow();
                            adShown = true;
                        }
                        // Runs on every show event, unlike callback.onAdShow, which adShown limits
                        // to once.
                        reportChannel(getAdInfo().getChannel(), 1);
                    }

                    @Override
                    public void onAdSkip() {
                        log("QFQSplashAd", "onAdSkip", "");
                        callback.onSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        log("QFQSplashAd", "onAdTimeOver", "");
                        callback.onTimeout();
                    }
                });
            }

            @Override
            public void onTimeout() {
                // Timeouts use the same retry count as errors, but the final error is delivered
                // directly instead of being posted.
                final String message = "times(" + retryCount + ")csj启动图广告加载超时";
                log("QFQSplashAd", "onError", message);
                retryCount++;
                if (retryCount < maxRetryCount) {
                    show(container, callback);
                } else {
                    callback.onError(2100, message, getErrorExtra());
                }
            }
        }, 5000);
    }

    /**
     * Builds a request for one ad with 1080x1920 image and express sizes, deep links enabled,
     * orientation 1 and the slot's user id; the code id comes from the ad info.
     */
    public final AdSlot createAdSlot(QfqAdSlot adSlot, String adCodeId) {
        return new AdSlot.Builder()
                .setCodeId(adCodeId)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080, 1920)
                .setMediaExtra("media_extra")
                .setSupportDeepLink(true)
                .setOrientation(1)
                .setUserID(adSlot.getUserId())
                .build();
    }

    @Override
    public void show(ViewGroup container, @NonNull Callback callback) {
        // loadSplash does not read the forAd flag, so passing false has no effect on the load.
        loadSplash(container, callback, false);
    }
}
