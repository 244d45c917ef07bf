/*
 * Static helpers that read display metrics from a context's resources, or from the system
 * resources for getDensity.
 */
package ad.sdk.lib.core.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸与密度
 */
public class DeviceMetrics {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 广告位宽度（像素），未设置时为屏幕宽度
     */
    public static int getExpressWidth(Context context, int adWidth) {
        return adWidth > 0 ? adWidth : getScreenWidth(context);
    }
}
