/*
 * Builds the backend base URL and signs URLs with the app's md5 key.
 */
package api;

import android.text.TextUtils;

import com.qq.e.comm.util.Md5Util;

import corelib.sdk.business.config.SdkConfig;
import vip.qqf.component.sdk.QfqManager;

/**
 * 接口地址：系统属性 qfq.server 设置时全部指向它
 */
public class ApiUrl {

    /**
     * The qfq.server system property wins when set. Otherwise the SDK config's debug flag picks
     * the dev host, and a missing config picks the release host.
     */
    public static String getBaseUrl() {
        String server = System.getProperty("qfq.server");
        if (!TextUtils.isEmpty(server)) {
            return server;
        }
        SdkConfig config = QfqManager.getInstance().getConfig();
        return config != null && config.isDebug() ?
                "http://dev.example/" :
                "https://app.example/";
    }

    public static String getHomeUrl() {
        return getBaseUrl();
    }

    public static String getGameUrl() {
        return getBaseUrl();
    }

    /**
     * 加上 sign 参数：地址与应用 md5 拼接后的 MD5
     */
    public static String signUrl(String url) {
        SdkConfig config = QfqManager.getInstance().getConfig();
        String key = config == null ? "" : config.getAppMd5();
        // The MD5 covers the unsigned URL followed by the key, and sign is added with '&' when a
        // query already exists; for example "a?b=1" becomes "a?b=1&sign=" plus the hash.
        return url + (url.contains("?") ? "&" : "?") + "sign=" + Md5Util.encode(url + key);
    }
}
