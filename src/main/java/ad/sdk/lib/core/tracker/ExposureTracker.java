/*
 * Polls one ad view on its own message queue: each check reschedules itself while the view is
 * shown, reports one skip and stops once it is hidden, and stops silently after the view leaves
 * its window.
 */
package ad.sdk.lib.core.tracker;

import android.view.View;

import ad.sdk.lib.core.listener.SplashSkipListener;

/**
 * 曝光检查：每隔 interval 秒看一次广告视图，仍在窗口上却已不可见时报告一次跳过；视图离开窗口后不再检查
 */
public class ExposureTracker {
    private static final ExposureTracker INSTANCE = new ExposureTracker();

    public static ExposureTracker getInstance() {
        return INSTANCE;
    }

    public void trackExposure(final View view, final int interval, final SplashSkipListener listener) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!view.isAttachedToWindow()) {
                    return;
                }
                if (view.isShown()) {
                    // interval is in seconds, so 3 reschedules after 3000 ms.
                    view.postDelayed(this, interval * 1000L);
                } else {
                    listener.onAdSkip();
                }
            }
        }, interval * 1000L);
    }
}
