/*
 * On each process start it saves itself in a static field, installs the image loader, configures
 * and initialises QfqManager and the splash manager, and registers the unlock receiver. Starting
 * the SDK and analytics waits on the privacy check. The build's debuggable flag drives the SDK's
 * debug and log switches.
 */
package vip.qufenqian.crayfish.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;

import app.ads.stats.SensorsHelper;
import app.ads.stats.UnlockReceiver;
import core.base.support.share.ImageLoader;
import corelib.sdk.business.config.SdkConfig;
import lib.util.ImageLoaderHelper;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.QfqPrivacyActivity;
import vip.qqf.component.splash.QfqSplashConfig;
import vip.qqf.component.splash.QfqSplashManager;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoaderHelper.setLoader(new ImageLoader());

        SdkConfig config = new SdkConfig();
        config.setDebug(isDebugMode());
        config.setLogEnabled(isDebugMode());
        config.setFullScreen(true);
        config.setShareEnabled(true);
        QfqManager.getInstance().init(this, config);
        QfqSplashManager.getInstance().init(this, new QfqSplashConfig());
        UnlockReceiver.register(this);
        // Before the user has agreed to the privacy terms nothing starts; the agreement starts both.
        if (QfqPrivacyActivity.isAgreed(this)) {
            // isAgreed gets the Application, not an Activity, so here it only reads the stored
            // flag or the splash config and never opens the privacy screen.
            QfqManager.getInstance().startSdk(this);
            SensorsHelper.initSensors(this, new SAConfigOptions());
        }
    }

    public boolean isDebugMode() {
        // FLAG_DEBUGGABLE is set in debuggable builds, so release builds run with debug and
        // logging off.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
