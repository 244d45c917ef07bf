package vip.qufenqian.crayfish.function.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import lib.event.EventBuilder;
import sdk.core.core.splash.SplashListener;

import vip.qqf.common.my.R;
import vip.qqf.component.splash.QfqSplashManager;
import vip.qufenqian.crayfish.function.base_abstract.BaseFullScreenActivity;

@Deprecated
public class SplashActivity extends BaseFullScreenActivity {
    public Handler handler;
    public Runnable hideRunnable;

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_splash);
        handler = new Handler();
        hideRunnable = this::onTimeout;
        // This 5-second fallback finishes the splash even if the ad never reports a close.
        handler.postDelayed(hideRunnable, 5000);

        findViewById(R.id.statusTv).setVisibility(View.GONE);
        EventBuilder.create("welcomeCountOnPause").send();

        WeakReference<SplashActivity> ref = new WeakReference<>(this);
        QfqSplashManager.getInstance().addListener(new SplashListener() {
            @Override
            public void onAdShow(String code) {
            }

            @Override
            public void onFinish(int result) {
                // Both the ad close and the timeout end in finishSplash. It cancels the pending
                // timeout and posts the close to the handler.
                SplashActivity.dismissSplash(SplashActivity.this);
            }
        });
        QfqSplashManager.getInstance().loadPrimarySplash(ref.get(), findViewById(R.id.splash_container), "splash2");
    }

    private void onTimeout() {
        finishSplash();
    }

    @Override
    public void onDestroy() {
        // The timeout is cancelled so it cannot run finishSplash after the activity is destroyed.
        super.onDestroy();
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed so the user cannot leave while the splash is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final synchronized void finishSplash() {
        handler.removeCallbacks(hideRunnable);
        handler.post(this::closeWithAnimation);
    }

    public static void dismissSplash(SplashActivity splashActivity) {
        splashActivity.finishSplash();
    }
}
