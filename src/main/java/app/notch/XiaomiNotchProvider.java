package app.notch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

public class XiaomiNotchProvider implements NotchProvider {

    /**
     * The system property ro.miui.notch is 1 on devices with a notch; it is read by reflection and
     * any failure reads as no notch.
     */
    @SuppressLint("PrivateApi")
    @Override
    public boolean hasNotch(Context context) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver argument is ignored. 0 is the default when the
            // property is unset.
            return (int) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getNotchHeight(Context context) {
        Resources resources = context.getResources();
        // Independent of hasNotch. Gives 0 when the android package has no notch_height dimen.
        int resId = resources.getIdentifier("notch_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
