package sdk.core.core.util;

import android.app.Activity;
import android.view.WindowManager;

import corelib.sdk.business.config.SdkConfig;
import vip.qqf.component.sdk.QfqManager;

/**
 * Window setup of the SDK's screens, done before the activity is created.
 */
public class ActivityHelper {

    /**
     * Leaves the window unchanged when QfqManager has no config yet or fullscreen is off.
     */
    public static void setup(Activity activity) {
        SdkConfig config = QfqManager.getInstance().getConfig();
        if (config != null && config.isFullScreen()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
