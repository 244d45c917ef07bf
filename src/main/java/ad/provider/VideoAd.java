/*
 * Loads and shows one reward or full-screen video through the ad native API, logging each step.
 * load sets loading, and the load listener clears it through onLoaded on both success and error. A
 * show call made while loading is stored and replayed by onLoaded, so callers may call show
 * straight after load. Once loading is over, show either reports the stored error or attaches an
 * interaction listener and starts the ad, with results going back through the AdCallback.
 */
package ad.provider;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import ad.sdk.lib.core.manager.AppContext;
import lib.core.core.ad.AdCallback;

/**
 * 激励视频与全屏视频：可先加载（预加载）再展示；加载未完成时的展示请求在加载完成后执行
 */
public class VideoAd extends BaseAd {
    /**
     * Fixed in the constructor; selects which load call, which ad field and which interaction
     * listener are used.
     */
    public final boolean reward;
    public TTRewardVideoAd rewardAd;
    public TTFullScreenVideoAd fullScreenAd;
    /**
     * Message of the failed load; while it is set, show answers with failure instead of showing.
     */
    public String error;
    public boolean loading;
    /**
     * Only the latest call is kept: a second show during loading replaces the first activity and
     * callback.
     */
    public Activity pendingActivity;
    public AdCallback pendingCallback;

    public VideoAd(QfqAdSlot slot, QfqAdInfo adInfo, Activity activity, int type, boolean reward, boolean preload) {
        super(slot, adInfo, activity, preload);
        this.reward = reward;
        // Replaces the reporter made by BaseAd with one that carries the type, so every later log
        // call reports it.
        eventReporter = QfqEventReporter.create(slot, type, adInfo);
    }

    public void load() {
        // Both early exits go through onError, so a show that is already waiting still gets a
        // failure result.
        if (getAdInfo() == null) {
            onError("广告位未配置");
            return;
        }
        if (AppContext.getInstance().getAdManager() == null) {
            onError("qfq尚未初始化");
            return;
        }
        // Set before the request so that a show call arriving before the listener fires is parked
        // rather than run.
        loading = true;
        log("QFQVideoAd", "OnAdRequest", "");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getAdInfo().getAdId())
                .setOrientation(1)
                .setUserID(slot.getUserId())
                .build();
        // Uses the activity captured at construction, not the one later passed to show.
        TTAdNative adNative = AppContext.getInstance().getAdManager().createAdNative(getActivity());
        if (reward) {
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    VideoAd.this.onError(message);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    rewardAd = ad;
                    onLoaded();
                }
            });
        } else {
            adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    VideoAd.this.onError(message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    fullScreenAd = ad;
                    onLoaded();
                }
            });
        }
    }

    /**
     * 激励视频看完才算成功；全屏视频展示后关闭即成功。成功时回调广告代码，否则回调错误
     */
    public void show(Activity activity, AdCallback callback) {
        // While loading, the request is stored and no result is given yet; onLoaded calls show
        // again with it.
        if (loading) {
            pendingActivity = activity;
            pendingCallback = callback;
            return;
        }
        if (error != null) {
            callback.onResult(false, error);
            return;
        }
        final String code = slot.getAdCode();
        if (reward) {
            // An array so the anonymous listener can change it; it starts false, so closing before
            // onRewardVerify counts as failure.
            final boolean[] verified = {false};
            rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    log("QFQRewardVideoAd", "onAdShow", "");
                    callback.onShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    log("QFQRewardVideoAd", "onAdClicked", "");
                    callback.onClick();
                }

                @Override
                public void onAdClose() {
                    log("QFQRewardVideoAd", "onAdClose", "");
                    // E.g. onRewardVerify(true) then close gives onResult(true, adCode); a close
                    // with no verify gives onResult(false, ...) with the not-finished message.
                    callback.onResult(verified[0], verified[0] ? code : "未看完视频");
                }

                @Override
                public void onVideoComplete() {
                    log("QFQRewardVideoAd", "onVideoComplete", "");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify) {
                    log("QFQRewardVideoAd", "onRewardVerify", "" + rewardVerify);
                    verified[0] = rewardVerify;
                }

                @Override
                public void onSkippedVideo() {
                    log("QFQRewardVideoAd", "onSkippedVideo", "");
                }
            });
            rewardAd.showRewardVideoAd(activity);
        } else {
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    log("QFQFullVideoAd", "onAdShow", "");
                    callback.onShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    log("QFQFullVideoAd", "onAdClicked", "");
                    callback.onClick();
                }

                @Override
                public void onAdClose() {
                    log("QFQFullVideoAd", "onAdClose", "");
                    // A full-screen video counts as success on close, whether it was watched to
                    // the end or skipped.
                    callback.onResult(true, code);
                }

                @Override
                public void onVideoComplete() {
                    log("QFQFullVideoAd", "onVideoComplete", "");
                }

                @Override
                public void onSkippedVideo() {
                    log("QFQFullVideoAd", "onSkippedVideo", "");
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        }
    }

    private void onError(String message) {
        log(reward ? "QFQRewardVideoAd" : "QFQFullVideoAd", "onError", message);
        // Stored before onLoaded so the replayed show sees the error and fails at once.
        error = message;
        onLoaded();
    }

    private void onLoaded() {
        loading = false;
        if (pendingCallback != null) {
            // Cleared before calling show so that a later onLoaded does not replay the same
            // callback a second time.
            AdCallback callback = pendingCallback;
            pendingCallback = null;
            show(pendingActivity, callback);
        }
    }
}
