/*
 * Stand-in for the mediation SDK's native express ad (not the real SDK): render makes a plain view
 * that reports show when attached, clicks, and a dislike choice from its close button. It is
 * served by platform 1.
 */
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.sdk.openadsdk.StandInAdView;

/**
 * setTTVideoListener discards its listener and render always succeeds with a fixed size of -1 by
 * -2, whereas the SDK keeps the video listener and can report onRenderFail.
 */
public class TTNativeAd {
    private final Context context;
    private final String adUnitId;
    private StandInAdView view;
    private TTNativeExpressAdListener listener;
    private TTDislikeCallback dislikeCallback;

    public TTNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void render() {
        view = new StandInAdView(context, "信息流广告 " + adUnitId, "×");
        view.onShow = () -> {
            if (listener != null) {
                listener.onAdShow();
            }
        };
        view.onClick = () -> {
            if (listener != null) {
                listener.onAdClick();
            }
        };
        view.onClose = () -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "不感兴趣");
            }
        };
        if (listener != null) {
            listener.onRenderSuccess(-1, -2);
        }
    }

    public View getExpressView() {
        return view;
    }

    public void setTTNativeAdListener(TTNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setTTVideoListener(TTVideoListener listener) {
    }

    public int getAdNetworkPlatformId() {
        return 1;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public void destroy() {
        listener = null;
        dislikeCallback = null;
    }
}
