package sdk.device.support.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ad.sdk.lib.core.manager.AppContext;

public class ReleaseInfo {

    /**
     * The time this version was installed on the device, or the given default when it is unknown.
     */
    public static String getReleaseTime(String defaultValue) {
        try {
            Context context = AppContext.getInstance().getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // lastUpdateTime reflects the latest install or update. It is shown to the minute in
            // the device time zone. Any failure, such as a missing context, returns defaultValue.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(info.lastUpdateTime));
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
