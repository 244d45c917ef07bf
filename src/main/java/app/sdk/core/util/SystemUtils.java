/*
 * Read-only queries about the device and this app: Android version gates, the version name,
 * main-process and foreground checks, manifest meta-data and clipboard text. The process checks
 * share getMyProcess, which finds this process by pid in the running-process list. Failed lookups
 * return null, "" or false.
 */
package app.sdk.core.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * 系统与应用信息
 */
public class SystemUtils {

    /**
     * Android 10 起不再能读取设备标识，手机状态权限视为已有
     */
    public static boolean isSpecialDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Android 6 以前权限在安装时授予，无需申请
     */
    public static boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An unknown package or any other failure gives "".
            return "";
        }
    }

    /**
     * 只在主进程运行
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager.RunningAppProcessInfo info = getMyProcess(context);
        // The main process is named after the package; processes declared as ":name" carry a
        // suffix and fail the test.
        return info != null && context.getPackageName().equals(info.processName);
    }

    /**
     * 前台时才能直接打开页面（Android 10 起后台不能启动页面）
     */
    public static boolean canStartActivity(Context context) {
        // Below Android 10 background starts are allowed, so the process is not checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        ActivityManager.RunningAppProcessInfo info = getMyProcess(context);
        // Only IMPORTANCE_FOREGROUND passes; a merely visible process or a missing entry gives
        // false.
        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static ActivityManager.RunningAppProcessInfo getMyProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager or process list returns null.
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) {
                    return info;
                }
            }
        }
        return null;
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Meta-data values can be numbers or booleans, so they go through String.valueOf; an
            // integer 5 comes back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 邀请码：剪贴板中的文字
     */
    public static String getInviteCode(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // No clipboard, no clip, no items or a first item without text all give null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        // Only the first item is read, with surrounding whitespace trimmed.
        return clip.getItemAt(0).getText().toString().trim();
    }
}
