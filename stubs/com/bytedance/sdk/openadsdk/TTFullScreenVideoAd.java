/*
 * Stand-in for the ad network SDK's full-screen video (not the real SDK): a plain view over the
 * activity; closing before the end counts as skipped.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    public TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        StandInAdView.play(activity, "全屏视频广告 " + codeId, l::onAdShow, l::onAdVideoBarClick, l::onVideoComplete, completed -> {
            if (!completed) {
                l.onSkippedVideo();
            }
            l.onAdClose();
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
