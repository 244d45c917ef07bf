package api;

import android.text.TextUtils;

/**
 * 接口地址：系统属性 qfq.server 设置时全部指向它
 */
public class ApiUrl {

    public static String getServer() {
        return System.getProperty("qfq.server");
    }

    public static String getBaseUrl() {
        String server = getServer();
        if (!TextUtils.isEmpty(server)) {
            return server;
        }
        return "https://app.example/";
    }

    public static String getHomeUrl() {
        return getBaseUrl();
    }

    public static String getGameUrl() {
        return getBaseUrl();
    }

    public static String signUrl(String url) {
        return url;
    }
}
