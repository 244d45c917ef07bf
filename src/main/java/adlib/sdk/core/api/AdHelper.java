/*
 * Entry point of the SDK: initAd records the app's config in AppContext and calls startInit, which
 * posts the config to the init endpoint. A valid response stores the server config and ad manager,
 * marks the SDK initialized, sends analytics events and then calls the listener's onSuccess; any
 * failure calls onError instead. startInit needs the config kept by an earlier initAd, so it can
 * also be called alone to retry.
 */
package adlib.sdk.core.api;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import ad.provider.UserService;
import ad.sdk.lib.core.UserServiceApi;
import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.model.QfqAdConfig;
import ad.sdk.lib.core.net.ApiClient;
import ad.sdk.lib.core.util.DeviceUtil;
import app.ads.stats.SensorsHelper;
import app.sdk.core.util.SystemUtils;
import lib.util.JsonUtils;
import vip.egret.common.storage.QfqBaseDataModel;

/**
 * SDK 入口：向服务端取 SDK 配置（init），提供登录接口
 */
public class AdHelper {

    private static final UserServiceApi loginApi = new UserService();
    /**
     * Kept from initAd so startInit can be called again later without passing the config.
     */
    private static AdConfig adConfig;

    public static void initAd(Context context, AdConfig config, boolean permissionRequested, InitListener listener) {
        adConfig = config;
        AppContext appContext = AppContext.getInstance();
        // The application context is stored so the long-lived singleton does not hold an activity.
        appContext.setContext(context.getApplicationContext());
        appContext.setChannel(config.getChannel());
        appContext.setVersion(config.getVersion());
        appContext.appInfo.appId = config.getAppId();
        appContext.appInfo.appName = config.getAppName();
        appContext.appInfo.packageName = config.getPackageName();
        appContext.appInfo.versionName = SystemUtils.getVersionName(context);
        startInit(permissionRequested, listener);
    }

    /**
     * @param permissionRequested 已申请过权限时才上报设备号
     */
    public static void startInit(boolean permissionRequested, final InitListener listener) {
        if (adConfig == null) {
            // Fails at once on the caller's thread when initAd has not run.
            listener.onError("SDK未配置");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("appId", adConfig.getAppId());
            params.put("channel", adConfig.getChannel());
            params.put("version", adConfig.getVersion());
            params.put("packageName", adConfig.getPackageName());
            if (permissionRequested) {
                // The device id is sent only when permissionRequested is true; getImei may return
                // null, and JSONObject.put with a null value removes the key instead of adding it.
                params.put("imei", DeviceUtil.getImei(AppContext.getInstance().getContext()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().post(null, "init", params, response -> {
            QfqBaseDataModel<QfqAdConfig> data = response == null ? null : JsonUtils.fromJsonType(response.toString(),
                    new TypeToken<QfqBaseDataModel<QfqAdConfig>>() {
                    }.getType());
            // Success needs a parsed wrapper with status 0 and a model; otherwise the wrapper's
            // message, or a generic message when parsing failed, goes to onError.
            if (data == null || data.getStatus() != 0 || data.getModel() == null) {
                listener.onError(data == null ? "数据返回出错" : data.getMsg());
                return;
            }
            AppContext.getInstance().setAdConfig(data.getModel());
            AppContext.getInstance().setAdManager(TTAdSdk.getAdManager());
            // Config and ad manager are stored before the flag and before onSuccess, so code
            // reacting to success finds them set.
            AppContext.getInstance().getInitialized().set(true);
            SensorsHelper.trackInstall();
            SensorsHelper.trackPageView();
            SensorsHelper.onAppVisit();
            SensorsHelper.reportUserInfo(AppContext.getInstance().getOaid());
            listener.onSuccess();
        }, error -> listener.onError(error.getMessage()));
    }

    public static UserServiceApi getLoginApi() {
        return loginApi;
    }
}
