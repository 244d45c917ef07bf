/*
 * Wraps the SensorsData analytics SDK. initSensors starts it only in the main process, then
 * registers fixed super properties and a callback that recomputes dynamic properties for every
 * event. Other methods send events, a one-time device profile and install attribution, and post
 * user identifiers through ApiClient. The visit event is throttled by an active timestamp kept in
 * MMKV, and dates and hours are reported in GMT+8.
 */
package app.ads.stats;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import ad.sdk.lib.core.util.DeviceMetrics;
import ad.sdk.lib.core.util.DeviceUtil;
import app.permission.PermissionHelper;
import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.net.ApiClient;

/**
 * 数据上报帮助类 (SensorsData SDK 封装)
 */
public class SensorsHelper
{

    /**
     * Shared by getEventDate; stays null until getDateFormat creates it with GMT+8.
     */
    public static SimpleDateFormat dateFormat;

    /**
     * Hour of day in UTC+8: whole hours since the epoch, plus 8, modulo 24. For example, 23:30 UTC
     * gives (23 + 8) % 24 = 7.
     */
    public static int currentHour()
    {
        try
        {
            long time = System.currentTimeMillis();
            return (int) ((time / 3600000 + 8) % 24);
        }
        catch(Exception e)
        { }

        return -1;
    }

    /**
     * 是否是主进程
     */
    public static boolean isMainProcess(Application app)
    {
        // Finds the entry with this pid and treats it as main only when its process name equals
        // the package name. Secondary processes carry a suffixed name; no matching entry returns
        // false.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == pid) {
                return app.getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    public static void reportDeviceProfile(boolean weixin)
    {
        try
        {
            String networkType = DeviceUtil.getNetworkType(AppContext.getInstance().getContext());
            // wifi is true only when the type is known and equals wifi exactly.
            boolean isWifi = !DeviceUtil.isUnknownNetwork(networkType) && networkType.equals("wifi");

            JSONObject profile = new JSONObject();
            profile.put("brand", Build.MANUFACTURER);
            profile.put("model",Build.MODEL);
            profile.put("os","android");
            profile.put("osversion","" + Build.VERSION.SDK_INT);
            profile.put("screen_height","" + DeviceMetrics.getScreenHeight(AppContext.getInstance().getContext()));
            profile.put("screen_width","" + DeviceMetrics.getScreenWidth(AppContext.getInstance().getContext()));
            profile.put("wifi", isWifi);
            profile.put("carrier", getCarrier(AppContext.getInstance().getContext()));
            profile.put("network_type", networkType);
            profile.put("weixin", weixin);

            // profileSetOnce keeps the first value of each property, so later calls do not
            // overwrite an existing profile.
            SensorsDataAPI.sharedInstance().profileSetOnce(profile);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void trackInstall() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", AdManager.getChannel());

            SensorsDataAPI.sharedInstance().trackAppInstall(properties);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 仅在主进程初始化
    public static void initSensors(Application app, SAConfigOptions options) {

        // The SDK must be started before both registrations, which go through sharedInstance.
        // Other processes start and register nothing.
        if (isMainProcess(app)) {
            SensorsDataAPI.startWithConfigOptions(app, options);

            registerSuperProperties();
            registerDynamicProperties();
        }

    }

    /**
     * 获取运营商
     */
    public static String getCarrier(Context context)
    {
        // Returns an empty string when the phone-state permission is missing or the lookup throws.
        if(PermissionHelper.hasPhoneStatePermission(context))
        {
            try
            {
                return DeviceUtil.getCarrierName(context);
            }
            catch (Exception e)
            {
            }
        }

        return "";
    }

    public static void reportUserInfo(String oaid) {
        try {
            JSONObject prop = new JSONObject();
            prop.put("distinctId", SensorsDataAPI.sharedInstance().getDistinctId());
            prop.put("mac", DeviceUtil.getMacAddress(AppContext.getInstance().getContext()));
            prop.put("androidId", DeviceUtil.getAndroidId(AppContext.getInstance().getContext()));
            prop.put("osVersion", "" + Build.VERSION.SDK_INT);
            prop.put("oaid", oaid);
            // Sends the SDK distinct id with device identifiers to SaveSensorsProperties; JSON
            // errors are dropped silently.
            ApiClient.getInstance().post(null, "SaveSensorsProperties", prop, null, null);
        } catch (JSONException e) {
        }
    }

    /**
     * 行为事件统计
     * @param eventName 事件名
     * @param prop 事件属性
     */
    public static void track(String eventName, JSONObject prop)
    {
        SensorsDataAPI.sharedInstance().track(eventName, prop);
    }

    /**
     * 获取配置参数
     * @param key 参数名
     */
    public static String getConfigParam(String key)
    {
        return getConfigValue(key);
    }

    public static String getConfigValue(String key)
    {
        // Returns null when no config is loaded and for any key other than aid, ab_test_groups or
        // platform_str.
        if(AppContext.getInstance().getAdConfig() == null)
            return null;

        if(key.equals("aid"))
        {
            return AppContext.getInstance().getAdConfig().getAid();
        }

        if(key.equals("ab_test_groups"))
        {
            return AppContext.getInstance().getAdConfig().getAb_test_groups();
        }

        if(key.equals("platform_str"))
        {
            return AppContext.getInstance().getAdConfig().getPlatform_str();
        }

        return null;
    }

    public static String getEventDate()
    {
        String eventDate = null;

        try
        {
            // Formats now as yyyy-MM-dd in GMT+8; returns null if formatting throws.
            eventDate = getDateFormat().format(System.currentTimeMillis());
        }
        catch (Exception e)
        { }

        return eventDate;
    }


    public static void trackPageView() {
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * True when more than six whole hours have passed: 6 h 59 min truncates to 6 and gives false,
     * 7 h gives true. An unset time decodes as 0 and counts as expired.
     */
    public static boolean isActiveTimeout()
    {
        //打开时间
        long activeTime = MMKV.defaultMMKV().decodeLong("QFQ_ACTIVE_TIME");

        long seconds = Math.abs((System.currentTimeMillis() - activeTime) / 1000);

        long hour = seconds / 3600;  // 小时

        return hour > 6;
    }

    public static void onAppVisit()
    {
        // The time is saved before the event is sent, so appProcessVisitor goes out at most once
        // per six-hour window.
        if(isActiveTimeout())
        {
            saveActiveTime();

            //上报访问事件
            track("appProcessVisitor", null);
        }
    }


    public static SimpleDateFormat getDateFormat()
    {
        if(dateFormat == null)
        {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }

        return dateFormat;
    }

    public static void saveActiveTime()
    {
        // Writes only when the window has expired, so repeated calls within six hours do not push
        // it forward.
        if(isActiveTimeout())
        {
            long time = System.currentTimeMillis();
            MMKV.defaultMMKV().encode("QFQ_ACTIVE_TIME", time);
        }
    }


    public static void registerSuperProperties()
    {
        try
        {
            String imei = DeviceUtil.getImei(AppContext.getInstance().getContext());

            // Fixed at registration and attached to every later event; an empty or null IMEI is
            // stored as an empty string.
            JSONObject superProperties = new JSONObject();
            superProperties.put("app_package", AppContext.getInstance().appInfo.getPackageName());
            superProperties.put("app_name", AppContext.getInstance().appInfo.getAppName());
            superProperties.put("app_id", AppContext.getInstance().appInfo.getAppId());
            superProperties.put("imei", TextUtils.isEmpty(imei) ? "" : imei);
            superProperties.put("mac", DeviceUtil.getMacAddress(AppContext.getInstance().getContext()));
            superProperties.put("qfq_sv", AdManager.getSdkVersion());
            superProperties.put("qfq_cv", AppContext.getInstance().appInfo.getVersionName());
            superProperties.put("cur_channel", AppContext.getInstance().getCurChannel());

            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void registerDynamicProperties() {
        // 动态公共属性，每次上报事件时重新获取
        SensorsDataDynamicSuperProperties dynamicSuperProperties = new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {

                    JSONObject dynamicProperty = new JSONObject();
                    dynamicProperty.put("oaid", AppContext.getInstance().getOaid());
                    dynamicProperty.put("member_id", AdManager.getMemberId());
                    dynamicProperty.put("imei2", AdManager.getImei2());
                    dynamicProperty.put("channel_id", AppContext.getInstance().getChannel());
                    dynamicProperty.put("activity_channel", AppContext.getInstance().getChannel());

                    long day = AdManager.getRegisterDays();
                    // getRegisterDays falls back to the config's day value when the calendar count
                    // is 0, so is_first_day holds only when that fallback is also 0.
                    boolean isFirstDay = day == 0;

                    dynamicProperty.put("ab_test_groups", getConfigParam("ab_test_groups"));
                    dynamicProperty.put("aid", getConfigParam("aid"));
                    dynamicProperty.put("platform_str", getConfigParam("platform_str"));

                    dynamicProperty.put("registe_day", day);
                    dynamicProperty.put("is_first_day", isFirstDay);
                    dynamicProperty.put("event_date", getEventDate());
                    dynamicProperty.put("event_hour", currentHour());

                    return dynamicProperty;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure is logged, and null is returned for that event.
                return null;
            }
        };

        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(dynamicSuperProperties);
    }
}
