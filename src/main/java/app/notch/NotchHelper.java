/*
 * Picks one vendor-specific NotchProvider from the device manufacturer and caches whether the
 * screen has a notch and how tall it is. Each query asks the provider first and falls back to the
 * Android P DisplayCutout API when there is no provider or it answers no or a height of 0 or less.
 * Both caches start at -1 and are filled on the first call, so later calls return the stored
 * answer even when passed a different context.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 刘海屏、水滴屏
 */

public class NotchHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed helper
     * to other threads.
     */
    public static volatile NotchHelper instance;
    public NotchProvider provider;
    public int notchHeight;
    public int notchState;

    public NotchHelper() {
        notchState = -1;
        notchHeight = -1;

        String manufacturer = Build.MANUFACTURER;
        // Matching uses contains on the trimmed, upper-cased name, so a manufacturer of "Huawei "
        // matches HUAWEI; unlisted brands leave provider null and rely on the cutout check alone.
        String brand = manufacturer.trim().toUpperCase();
        if (brand.contains("HUAWEI")) {
            provider = new HuaweiNotchProvider();
        } else if (brand.contains("OPPO") || brand.contains("REALME")) {
            provider = new OppoNotchProvider();
        } else if (brand.contains("VIVO")) {
            provider = new VivoNotchProvider();
        } else if (brand.contains("XIAOMI")) {
            provider = new XiaomiNotchProvider();
        } else if (brand.contains("MEIZU")) {
            provider = new MeizuNotchProvider();
        }
    }

    public static NotchHelper getInstance() {
        if (instance == null) {
            synchronized (NotchHelper.class) {
                if (instance == null) {
                    instance = new NotchHelper();
                }
            }
        }
        return instance;
    }

    public boolean hasNotch(Context context) {
        // -1: not checked yet, 0: no notch, 1: notch
        if (notchState != -1) {
            return notchState == 1;
        }
        // An answer reached from a non-Activity context, or while the root insets are still null,
        // is cached as 0 for all later calls.
        notchState = 0;
        if (provider != null && provider.hasNotch(context)) {
            notchState = 1;
        }

        if (notchState <= 0) {
            notchState = hasDisplayCutout(context) ? 1 : 0;
        }

        return notchState == 1;
    }

    /**
     * 需要 Android P 及以上的手机
     */
    public final int getCutoutHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        if (!(context instanceof Activity)) {
            return 0;
        }

        View decorView = ((Activity) context).getWindow().getDecorView();
        if (decorView != null && decorView.getRootWindowInsets() != null) {
            DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                // Only the top safe inset is used, so a cutout reserving 90 px at the top returns
                // 90.
                return cutout.getSafeInsetTop();
            }
        }
        return 0;
    }

    public final boolean hasDisplayCutout(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        WindowInsets windowInsets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();

        return windowInsets != null && windowInsets.getDisplayCutout() != null;
    }

    /**
     * Return the notch height.
     */
    public int getNotchHeight(Context context) {
        if (notchHeight > -1) {
            return notchHeight;
        }
        notchHeight = 0;

        if (hasNotch(context)) {
            if (provider != null) {
                notchHeight = provider.getNotchHeight(context);
            }
            // A provider height of 0 or less falls back to the cutout's top inset.
            if (notchHeight <= 0) {
                notchHeight = getCutoutHeight(context);
            }
        }
        return notchHeight;
    }

}
