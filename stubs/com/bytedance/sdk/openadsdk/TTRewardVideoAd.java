/*
 * Stand-in for the ad network SDK's rewarded video (not the real SDK): a plain view over the
 * activity. The reward is verified when the video has played to its end; closing earlier counts as
 * skipped.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final String codeId;
    private RewardAdInteractionListener listener;

    public TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        StandInAdView.play(activity, "激励视频广告 " + codeId, l::onAdShow, l::onAdVideoBarClick, () -> {
            l.onVideoComplete();
            l.onRewardVerify(true);
        }, completed -> {
            if (!completed) {
                l.onSkippedVideo();
            }
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean verified);

        void onSkippedVideo();
    }
}
