/*
 * Detects a notch through an OPPO system feature flag and reports a fixed height instead of
 * measuring it.
 */
package app.notch;

import android.content.Context;
import android.content.pm.PackageManager;

public class OppoNotchProvider implements NotchProvider {

    /**
     * 异形屏手机的系统特征
     */
    private static final String FEATURE = "com.oppo.feature.screen.heteromorphism";

    /**
     * 是否是异形屏
     *
     * @param context context
     * @return true：是
     */
    @Override
    public boolean hasNotch(Context context) {
        boolean has = false;
        try {
            PackageManager pm = context.getPackageManager();
            // Any Throwable from the package manager is caught and reported as no notch.
            has = pm.hasSystemFeature(FEATURE);
        } catch (Throwable e) {
        }
        return has;
    }

    /**
     * 固定的估计值
     *
     * @param context context
     * @return px
     */
    @Override
    public int getNotchHeight(Context context) {
        // 80 is returned whatever the device or screen density.
        return 80;
    }
}
