/*
 * Launcher screen that loads no ads and runs no main flow of its own. When the splash ends it
 * opens the game activity with a fade, guarded by the inherited sLaunchFlag.
 */
package vip.qufenqian.crayfish.function.launcher;

import android.content.Intent;

import vip.qufenqian.crayfish.function.base_abstract.BaseLauncherActivity;
import vip.qufenqian.crayfish.function.egret.MainEgretGameActivity;
import vip.qufenqian.idiomgo.R;

public class MainSplashActivity extends BaseLauncherActivity {

    @Override
    public void onSplashFinished() {
        if (!sLaunchFlag) {
            // The flag is set before the start, so a repeated onSplashFinished call does not open
            // the game a second time.
            sLaunchFlag = true;
            startActivity(new Intent(this, MainEgretGameActivity.class).putExtra("isLauncherActivity", false));
            overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);
        }
    }

    @Override
    public void loadAds() {
    }

    @Override
    public void startMainFlow() {

    }
}
