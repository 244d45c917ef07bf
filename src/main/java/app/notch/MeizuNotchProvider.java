/*
 * Reads the fringe flag from the FlymeFeature class by reflection and the fringe height from a
 * system dimension resource, so neither needs a compile-time dependency.
 */
package app.notch;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import java.lang.reflect.Field;

public class MeizuNotchProvider implements NotchProvider {

    @Override
    public boolean hasNotch(Context context) {
        boolean isFringeDevice = false;
        try {
            Class clazz = Class.forName("flyme.config.FlymeFeature");
            Field field = clazz.getDeclaredField("IS_FRINGE_DEVICE");
            // get(null) reads a static field; a missing class or field leaves the flag false.
            isFringeDevice = (boolean) field.get(null);
        } catch (Exception e) {
        }
        // the fringe counts only while it is not hidden in the system settings
        return isFringeDevice && Settings.Global.getInt(context.getContentResolver(), "mz_fringe_hide", 0) != 1;
    }

    @Override
    public int getNotchHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("fringe_height", "dimen", "android");
        int height = 0;
        // getIdentifier returns 0 when the resource is absent, so the height stays 0.
        if (resId > 0) {
            height = resources.getDimensionPixelSize(resId);
        }
        return height;
    }
}
