/*
 * Full-screen splash that shows the primary splash ad. It closes either when the splash manager
 * reports onFinish or after a 5000 ms timeout. Both paths go through finishSplash, which cancels
 * the pending timeout and posts the fading close to the handler.
 */
package vip.qufenqian.crayfish.function.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import lib.event.EventBuilder;
import sdk.core.core.splash.SplashListener;

import vip.qqf.common.my.R;
import vip.qqf.component.splash.QfqSplashManager;
import vip.qufenqian.crayfish.function.base_abstract.BaseFullScreenActivity;

@Deprecated
public class SplashActivity extends BaseFullScreenActivity {
    /**
     * Created in onCreate. finishSplash uses it without a null check, so finishSplash must not run
     * before onCreate.
     */
    public Handler handler;
    public Runnable timeoutRunnable;

    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_activity_splash);
        handler = new Handler();
        timeoutRunnable = this::onTimeout;
        // Fallback: if no onFinish arrives within 5 seconds, the splash closes anyway.
        handler.postDelayed(timeoutRunnable, 5000);

        findViewById(R.id.statusTv).setVisibility(View.GONE);
        EventBuilder.create("welcomeCountOnPause").send();

        QfqSplashManager.getInstance().addListener(new SplashListener() {
            @Override
            public void onAdShow(String code) {
            }

            @Override
            public void onFinish(int result) {
                finishSplash();
            }
        });
        QfqSplashManager.getInstance().loadPrimarySplash(this, findViewById(R.id.splash_container), "splash2");
    }

    private void onTimeout() {
        finishSplash();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout so it cannot fire after the activity is destroyed.
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed, so these keys cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Synchronized because both the listener and the timeout call it. Posting to the handler made
     * in onCreate runs finish() on that handler's thread.
     */
    public final synchronized void finishSplash() {
        handler.removeCallbacks(timeoutRunnable);
        handler.post(this::closeWithAnimation);
    }
}
