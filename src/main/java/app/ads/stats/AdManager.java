/*
 * Static entry points that the host app calls for ads, window and device info, and the lock-screen
 * page. Most methods forward directly to AdEngine, WindowUtil, DeviceUtil, PlatformUtil or the
 * AppContext singleton. The rest read the ad config held by AppContext and fall back to stored
 * preferences. The lock-screen path is gated: showLockScreenIfReady checks the running page, the
 * config switch, a close flag, the interval, install age and a display count. Only then does
 * showLockScreen report two analytics events through SensorsHelper and schedule QfqNormalActivity
 * with an alarm.
 */
package app.ads.stats;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.activity.QfqNormalActivity;
import com.tortaren.sdk.tool.activity.dialog.QfqCsjAdDialogActivity;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.stats.model.AdInfo;
import app.ads.AdHandler;
import app.ads.callback.ResultCallback;
import app.ads.util.AdEngine;
import app.ads.util.CodecUtil;
import app.ads.ui.window.WindowUtil;
import app.ads.handler.DefaultAdHandler;
import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.util.DeviceUtil;
import ad.sdk.lib.core.util.PlatformUtil;
import lib.util.PrefsUtils;

public class AdManager
{
    public static void showAdByType(int which, String placement_code, Activity activity, String eventNo)
    {
        AdEngine.showAd(which, placement_code, activity, eventNo);


    }

    public static String getChannel()
    {
        return AppContext.getInstance().getChannel();
    }

    public static int getWindowFlag(Activity activity)
    {
        return WindowUtil.getInstance().getFlag(activity.getWindow());
    }

    /**
     * Compares now with the epoch-millisecond deadline stored under NORMAL_INTERVAL_TIMEOUT. An
     * unset key decodes as 0, so the interval counts as elapsed.
     */
    public static boolean isNormalTimeout()
    {
        long time = MMKV.defaultMMKV().decodeLong("NORMAL_INTERVAL_TIMEOUT");

        return System.currentTimeMillis() > time;
    }

    public static void onReserved(String action, String adPlatform){
    }

    /**
     * Counts whole days from the local midnight that starts beginTime's day, so the count rolls
     * over at midnight rather than 24 hours after beginTime.
     */
    public static long getDaysSince(long beginTime)
    {
        Date date = new Date(beginTime);


        // Formatting to yyyy-MM-dd and parsing back drops the time of day in the default time
        // zone. Example: begin at 23:00 yesterday and now 01:00 today gives 25 hours since
        // midnight, so 1 day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String day = format.format(date);
        long time = 0;

        try
        {
            time = format.parse(day).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A failed parse leaves time at 0 and yields 0 days. Math.abs makes a future beginTime
        // count like a past one, and the integer divisions truncate.
        return time > 0 ? Math.abs((System.currentTimeMillis() - time) / 1000) / (24 * 3600) : 0;
    }

    /**
     * Runs only when adInfo has non-empty appId, packageName and appName. Otherwise neither the
     * report nor resultCallback happens.
     */
    public static void handleInstallCheck(Context context, AdInfo adInfo, ResultCallback resultCallback) {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.appId) && !TextUtils.isEmpty(adInfo.packageName) && !TextUtils.isEmpty(adInfo.appName)) {
            DeviceUtil.checkInstall(context, adInfo.packageName, new ResultCallback() {
                @Override
                public void onResult(int result) {
                    // Result 1 reports an onInstalled event whose value is packageName, appName
                    // and appId joined by commas. Every result, 1 included, is then passed to
                    // resultCallback if one was given.
                    if (result == 1) {
                        QfqEventReporter.create()
                                .clone()
                                .className("QFQRewardVideoAd")
                                .methodName("onInstalled")
                                .platform("csj")
                                .paramValue(String.format("%s,%s,%s", adInfo.packageName, adInfo.appName, adInfo.appId))
                                .report();
                    }

                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Prefers the live config value and falls back to the qfq_turn preference when there is no
     * config or its value is 0.
     */
    public static int getTurn() {
        int turn = 0;
        if (AppContext.getInstance().getAdConfig() != null) {
            turn = AppContext.getInstance().getAdConfig().getTurn();
        }

        if (turn == 0) {
            turn = PrefsUtils.getInt(AppContext.getInstance().getContext(), "qfq_turn", 0);
        }

        return turn;
    }

    public static void openMiniProgram(String originId, String path)
    {
        AdEngine.openMiniProgram(originId, path);
    }

    public static boolean checkSwitch(boolean switchKey)
    {
        return AdEngine.checkSwitch(switchKey);
    }

    // 满足条件时拉起锁屏页
    public static void showLockScreenIfReady(Context context) {
        // isLockScreenEnabled must pass before the later steps, because it confirms that the
        // config, template and lock-screen block are non-null. isInstallTimeout and the count
        // check below dereference them.
        if (isLockScreenRunning(context)) {
            return;
        }

        if (!isLockScreenEnabled()) {
            return;
        }

        // A true NORMAL_CLOSE flag blocks the page entirely; an unset key decodes as false.
        if (MMKV.defaultMMKV().decodeBool("NORMAL_CLOSE")) {
            return;
        }

        // 判断锁屏间隔
        if (!isNormalTimeout()) {
            return;
        }

        // 判断安装时长
        if (!isInstallTimeout()) {
            return;
        }

        //锁屏展示次数上限
        if (MMKV.defaultMMKV().decodeInt("NORMAL_COUNT") < AppContext.getInstance().getAdConfig().getTemplate().getLockScreen().getEjectCount()) {
            // Shows only while the stored NORMAL_COUNT is below the configured eject count: count
            // 2 with limit 3 shows, count 3 does not. This method reads the counter but never
            // increments it.
            showLockScreen(context);
        }
    }

    /**
     * Unlike getTurn and getAdTurn there is no preference fallback: no config means 0.
     */
    public static int getExAdTurn() {
        int exAdTurn = 0;
        if (AppContext.getInstance().getAdConfig() != null) {
            exAdTurn = AppContext.getInstance().getAdConfig().getExAdTurn();
        }

        return exAdTurn;
    }

    public static String sign(String text) {

        return CodecUtil.sign(text);
    }

    public static void showDialogAd(Activity cx, String platId, String placementCode, String positionId, String eventClickNo) {
        AdEngine.showDialog(cx, platId, placementCode, positionId, eventClickNo);
    }

    public static String getToken() {

        return AdEngine.getToken();
    }

    public static void closeAd(String adId) {
        AdEngine.closeAd(adId);
    }

    public static boolean isFullScreen(Activity activity)
    {
        return WindowUtil.getInstance().isFullScreen(activity.getWindow());
    }

    public static String getCsjPlatformId() {
        return PlatformUtil.getPlatformId("csj");
    }

    public static String getAdVersion() {
        return AppContext.getInstance().getVersion();
    }


    /**
     * Returns true once the whole minutes since the config's register time exceed a threshold. The
     * threshold is 3, or installActiveMin when both turn values are positive and a master-control
     * block exists.
     */
    public static boolean isInstallTimeout() {
        long install_time = AppContext.getInstance().getAdConfig().getRegister_time();

        long seconds = Math.abs((System.currentTimeMillis() - install_time) / 1000);

        long minutes = seconds / 60;  //计算分钟

        long time = 3;
        if (AppContext.getInstance().getAdConfig() != null
                && AppContext.getInstance().getAdConfig().getAdTurn() > 0
                && AppContext.getInstance().getAdConfig().getExAdTurn() > 0
                && AppContext.getInstance().getAdConfig().getTemplate() != null
                && AppContext.getInstance().getAdConfig().getTemplate().getMasterControl() != null) {

            time = AppContext.getInstance().getAdConfig().getTemplate().getMasterControl().getInstallActiveMin();
        }

        // With the default threshold, 3 min 59 s truncates to 3 and gives false, while 4 min gives
        // true.
        return minutes > time;
    }

    public static void openAdPage(Activity activity, boolean successNotify, String eventNo, boolean logProperty)
    {
        DeviceUtil.openPage(activity, successNotify, eventNo, logProperty);
    }

    // 通过id展示广告
    public static void showAdWithCode(int eventId, String placementCode, String eventNo, Activity activity) {
        AdEngine.showWithCode(eventId, placementCode, eventNo, activity);
    }

    public static AdHandler newAdHandler() {
        return new DefaultAdHandler();
    }

    public static String getSdkVersion()
    {
        return AppContext.getInstance().getSdkVersion();
    }

    public static void showInterstitial(Activity cx)
    {
        AdEngine.showInterstitial(cx, null);
    }

    public static boolean isAdAvailable()
    {
        return AdEngine.isAvailable();
    }

    // 显示广告单元
    public static void showDialogAdActivity(Activity cx, int platId, String placementId, String eventClickNo) {
        // Passes the platform id as type, the placement as code and the click number as
        // eventClickNo. cx is an Activity, so no new-task flag is set.
        Intent intent = new Intent();
        intent.putExtra("type", platId);
        intent.putExtra("code", placementId);
        intent.putExtra("eventClickNo", eventClickNo);
        intent.setClass(cx, QfqCsjAdDialogActivity.class);
        cx.startActivity(intent);
    }

    /**
     * Same fallback rule as getTurn, reading the qfq_ad_turn preference instead.
     */
    public static int getAdTurn() {
        int adTurn = 0;
        if (AppContext.getInstance().getAdConfig() != null) {
            adTurn = AppContext.getInstance().getAdConfig().getAdTurn();
        }

        if (adTurn == 0) {
            return PrefsUtils.getInt(AppContext.getInstance().getContext(), "qfq_ad_turn", 0);
        }
        return adTurn;
    }

    /**
     * Uses calendar days since registration. When that is 0 (registration day or a failed parse)
     * it falls back to the config's day value, and with no config it returns 0.
     */
    public static int getRegisterDays() {
        long register_day = 0;
        if (AppContext.getInstance().getAdConfig() != null) {
            long day = getDaysSince(AppContext.getInstance().getAdConfig().getRegister_time());
            register_day = day > 0 ? day : AppContext.getInstance().getAdConfig().getDay();
        }

        return (int) register_day;
    }

    public static void writeData(Activity activity, String key, String value)
    {
        AdEngine.writeData(activity, key, value);
    }

    public static boolean isAdReady()
    {
        return AdEngine.isReady();
    }

    /**
     * getPackageInfo throws for a package that is not installed; the catch leaves packageInfo
     * null, so the result is false.
     */
    public static boolean isPackageInstalled(Activity activity, String packageName, String placementId) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    public static String readData(Activity activity, String key) {

        return AdEngine.readData(activity, key);
    }

    public static String getMemberId() {
        return AdEngine.getMemberId();
    }

    public static String getImei2() {
        return AppContext.getInstance().getImei2();
    }

    // 显示锁屏页面
    public static void showLockScreen(Context cx) {
        // Each event sits in its own try, so a JSON failure in one does not stop the other or the
        // scheduling below.
        try {
            JSONObject lockProp1 = new JSONObject();
            lockProp1.put("lock_screen_event", "解锁屏触发");
            SensorsHelper.track("lockScreen", lockProp1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject lockProp2 = new JSONObject();
            lockProp2.put("other_ad_name", "锁屏");
            lockProp2.put("other_ad_event", "功能触发");
            SensorsHelper.track("otherAd", lockProp2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // FLAG_ACTIVITY_NEW_TASK is required because cx may be a non-Activity context such as a
        // service or receiver.
        Intent intent = new Intent(cx, QfqNormalActivity.class);
        intent.setPackage(cx.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DeviceUtil.prepareIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
        // rather than create separate ones.
        PendingIntent pi = PendingIntent.getActivity(cx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            AlarmManager alarmManager = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The exact RTC_WAKEUP alarm fires 300 ms later even while the device sleeps. If
                // the alarm service is missing or throws, only this step is skipped, and the same
                // PendingIntent still goes to DeviceUtil.scheduleLockScreen.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300, pi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceUtil.scheduleLockScreen(pi, cx);
    }

    public static int getWindowHeight(Activity activity)
    {
        return WindowUtil.getInstance().getHeight(activity.getWindow());
    }

    //锁屏功能是否开启
    public static boolean isLockScreenEnabled()
    {
        // Each link is checked before the next is read, so a missing config, template, master
        // control or lock-screen block, or a zero turn, returns false without throwing. The switch
        // must also be on and the engine ready.
        if(AppContext.getInstance().getAdConfig() != null
                && AppContext.getInstance().getAdConfig().getAdTurn() > 0
                && AppContext.getInstance().getAdConfig().getExAdTurn() > 0
                && AppContext.getInstance().getAdConfig().getTemplate() != null
                && AppContext.getInstance().getAdConfig().getTemplate().getMasterControl() != null
                && AppContext.getInstance().getAdConfig().getTemplate().getLockScreen() != null
                && AppContext.getInstance().getAdConfig().getTemplate().getLockScreen().getOnoff())
        {
            if(isAdReady())
                return true;

            return false;
        }

        return false;
    }

    /**
     * Looks only at the topmost task and matches any top activity whose class name contains
     * QfqNormalActivity. Any exception, including a null service, is swallowed and reported as not
     * running.
     */
    public static boolean isLockScreenRunning(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
            if (!taskInfoList.isEmpty()) {
                if (taskInfoList.get(0).topActivity.getClassName().contains("QfqNormalActivity")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static int toPlatformType(int platform)
    {
        return PlatformUtil.toPlatformType(platform);
    }
}
