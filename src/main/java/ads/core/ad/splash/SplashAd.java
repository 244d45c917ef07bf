/*
 * Contract for a splash ad shown into a caller-supplied ViewGroup, reporting clicks, display,
 * timeout, skip and errors through Callback.
 */
package ads.core.ad.splash;

import android.view.ViewGroup;

/**
 * 开屏广告：加载到给定容器并回调结果
 */
public interface SplashAd {

    void show(ViewGroup group, Callback callback);

    interface Callback {
        void onAdClicked();

        void onAdShow();

        void onTimeout();

        void onSkip();

        void onError(int errorCode, String message, String otherChannel);
    }
}
