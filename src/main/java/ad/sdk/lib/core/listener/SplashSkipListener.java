/*
 * Called once by ExposureTracker when a tracked ad view is no longer shown.
 */
package ad.sdk.lib.core.listener;

/**
 * 开屏广告到时跳过
 */
public interface SplashSkipListener {
    void onAdSkip();
}
