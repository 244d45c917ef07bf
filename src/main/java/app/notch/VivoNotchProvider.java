/*
 * Asks the FtFeature system class, through reflection, whether a feature is supported, and reports
 * a fixed 27 dp height converted to pixels.
 */
package app.notch;

import android.content.Context;

import java.lang.reflect.Method;

import ad.sdk.lib.core.util.DeviceMetrics;

public class VivoNotchProvider implements NotchProvider {

    @Override
    public boolean hasNotch(Context context) {
        boolean isFeatureSupport = false;
        try {
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", Integer.class);
            // Any reflection failure, including a missing class, leaves the answer false.
            isFeatureSupport = (boolean) method.invoke(ftFeature,0x00000020);
        } catch (Exception e) {
        }
        return isFeatureSupport;
    }

    @Override
    public int getNotchHeight(Context context) {
        return DeviceMetrics.dp2px(context,27.0F);
    }
}
