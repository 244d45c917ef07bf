/*
 * Mutable bean of SDK settings. It holds the app identity (name, id, md5, channel), the WeChat app
 * id, a push secret, and switches for debug, logging, auto login, full screen, sharing and the SDK
 * as a whole. Each field has a plain getter and setter that does no checking. A fresh instance
 * therefore has null for all six strings and false for all six switches until something sets them.
 */
package corelib.sdk.business.config;

/**
 * SDK 配置
 */
public class SdkConfig {
    private String appName;
    private String appId;
    /**
     * The value is kept as given; nothing here computes or compares it.
     */
    private String appMd5;
    private String channel;
    private String weChatAppId;
    private String pushSecret;
    private boolean debug;
    private boolean logEnabled;
    /**
     * Reading this before any setter runs gives false.
     */
    private boolean autoLogin;
    private boolean fullScreen;
    private boolean shareEnabled;
    /**
     * This switch also starts false, so a config that never calls setEnabled(true) reports the SDK
     * as off.
     */
    private boolean enabled;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public String getPushSecret() {
        return pushSecret;
    }

    public void setPushSecret(String pushSecret) {
        this.pushSecret = pushSecret;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
