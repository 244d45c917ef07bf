/*
 * Detects a notch and reports its height through the HwNotchSizeUtil system class, reached by
 * reflection so the code still loads where that class is absent. Both methods catch any lookup or
 * invocation failure, log it, and fall back to false or 0.
 */
package app.notch;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class HuaweiNotchProvider implements NotchProvider {

    /**
     * 是否是刘海屏
     *
     * @param context Context
     * @return true：是刘海屏
     */
    @Override
    public boolean hasNotch(Context context) {
        boolean hasNotch = false;
        try {
            Class notchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtil.getMethod("hasNotchInScreen");
            // A null or non-boolean return throws inside the try, so it is caught and the answer
            // stays false.
            hasNotch = (boolean) hasNotchInScreen.invoke(notchSizeUtil);
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }
        return hasNotch;
    }

    @Override
    public int getNotchHeight(Context context) {
        int[] ret = new int[0];
        try {
            Class notchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // getNotchSize answers the notch's width and height; any failure leaves the height 0.
            Method getNotchSize = notchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) getNotchSize.invoke(notchSizeUtil);
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        }
        // Index 1 is taken as the height, so a result of {324, 80} returns 80; a null result, or
        // one of any other length, also returns 0.
        if (ret != null && ret.length == 2) {
            return ret[1];
        } else {
            return 0;
        }
    }
}
