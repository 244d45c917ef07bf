/*
 * Process-wide singleton that AdHelper fills in: the application context, channel, version and app
 * info from the app's config, then the server ad config and ad manager once init succeeds. Other
 * classes read from it, so these getters return null before those steps have run. The initialized
 * flag turns true only after a valid init response, and isUpdateEnabled reports it.
 */
package ad.sdk.lib.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.tortaren.sdk.tool.model.QfqUser;

import java.util.concurrent.atomic.AtomicBoolean;

import ad.sdk.lib.core.model.QfqAdConfig;
import app.permission.PermissionHelper;

/**
 * SDK 运行环境：应用信息、服务端配置、当前用户
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    public final AppInfo appInfo = new AppInfo();
    /**
     * Atomic, so the value set when the init response arrives on the main thread is visible to
     * readers on other threads.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private Context context;
    private QfqUser currentUser;
    private QfqAdConfig adConfig;
    private TTAdManager adManager;
    private String channel;
    private String version;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AtomicBoolean getInitialized() {
        return initialized;
    }

    public QfqUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(QfqUser currentUser) {
        this.currentUser = currentUser;
    }

    public TTAdManager getAdManager() {
        return adManager;
    }

    public void setAdManager(TTAdManager adManager) {
        this.adManager = adManager;
    }

    public QfqAdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(QfqAdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Returns the same field as getChannel.
     */
    public String getCurChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the same field as getVersion, the version supplied in AdConfig.
     */
    public String getSdkVersion() {
        return version;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei2() {
        // Without a context or the phone-state permission the telephony service is not touched and
        // an empty string is returned.
        if (context == null || !PermissionHelper.hasPhoneStatePermission(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Index 1 asks for the device's second slot; a null result or any thrown exception
            // also yields an empty string.
            String imei = tm.getImei(1);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getOaid() {
        return "";
    }

    /**
     * 更新检查需要 SDK 已初始化
     */
    public boolean isUpdateEnabled() {
        // True only once startInit has stored a valid server config.
        return initialized.get();
    }

    /**
     * Filled field by field in AdHelper.initAd; versionName comes from the installed package
     * rather than from the config.
     */
    public static class AppInfo {
        public String packageName;
        public String appName;
        public String appId;
        public String versionName;

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppId() {
            return appId;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
