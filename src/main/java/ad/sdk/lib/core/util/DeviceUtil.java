/*
 * Static helpers that read device identifiers, carrier name and network type from system services,
 * check whether a package is installed, and start or send activity intents. Each call reads fresh
 * values and nothing is cached. Most failures are swallowed and turned into an empty string, null,
 * a default type or a not-installed result.
 */
package ad.sdk.lib.core.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tortaren.sdk.tool.activity.QfqNormalActivity;

import java.net.NetworkInterface;
import java.util.Collections;

import app.ads.callback.ResultCallback;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 with a hardware address counts; others are skipped,
            // and when none matches the result is empty.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if ("wlan0".equals(nif.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0A 1B
                        // give 0A:1B:, and the trailing colon is cut below.
                        sb.append(String.format("%02X:", b));
                    }
                    return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getImei(Context context) {
        try {
            // Unlike getImei2 in AppContext, a missing service or any thrown exception gives null
            // rather than an empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * wifi、2g、3g、4g、5g 或 unknown
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, is reported as unknown.
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any other connection type, such as ethernet, is reported as unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Every mobile subtype not listed above, including an unknown subtype, is reported as
            // 3g.
            default:
                return "3g";
        }
    }

    public static boolean isUnknownNetwork(String networkType) {
        // Treats null and the unknown value returned by getNetworkType the same way.
        return networkType == null || "unknown".equals(networkType);
    }

    public static String getPlatformName(int platformId) {
        return PlatformUtil.getPlatformName(platformId);
    }

    /**
     * result 1：已安装，0：未安装
     */
    public static void checkInstall(Context context, String packageName, ResultCallback callback) {
        int result;
        try {
            // getPackageInfo throws when the package is absent, and any exception counts as not
            // installed; the callback runs on the caller's thread before this method returns.
            context.getPackageManager().getPackageInfo(packageName, 0);
            result = 1;
        } catch (Exception e) {
            result = 0;
        }
        callback.onResult(result);
    }

    public static void openPage(Activity activity, boolean successNotify, String eventNo, boolean logProperty) {
        activity.startActivity(new Intent(activity, QfqNormalActivity.class));
    }

    /**
     * 锁屏页只保留一个，不进最近任务
     */
    public static void prepareIntent(Intent intent) {
        // Adds these flags to any already set on the intent instead of replacing them.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    /**
     * 立即打开锁屏页，闹钟到时再送到同一页面
     */
    public static void scheduleLockScreen(PendingIntent pi, Context context) {
        try {
            // send fires the pending intent now; an intent that was cancelled throws, and the
            // exception is only printed.
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
