/*
 * Stand-in for the ad network SDK's splash ad (not the real SDK): a plain view with a skip button.
 * It reports show when attached, clicks, skip, and time over SHOW_MILLIS after the show.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    public static final long SHOW_MILLIS = 5000;
    private final StandInAdView view;
    private AdInteractionListener listener;

    public TTSplashAd(Context context, String codeId) {
        view = new StandInAdView(context, "开屏广告 " + codeId, "跳过");
        final Runnable timeOver = () -> {
            if (listener != null) {
                listener.onAdTimeOver();
            }
        };
        view.onShow = () -> {
            if (listener != null) {
                listener.onAdShow(view, 1);
            }
            view.postDelayed(timeOver, SHOW_MILLIS);
        };
        view.onClick = () -> {
            if (listener != null) {
                listener.onAdClicked(view, 1);
            }
        };
        view.onClose = () -> {
            view.removeCallbacks(timeOver);
            if (listener != null) {
                listener.onAdSkip();
            }
        };
    }

    public View getSplashView() {
        return view;
    }

    /**
     * The listener is dropped, since these ads start no downloads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
