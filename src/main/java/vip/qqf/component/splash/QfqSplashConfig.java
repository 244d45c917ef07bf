/*
 * Holds splash-screen settings read through QfqSplashManager: the loading timeout, the status
 * texts and whether permissions are mandatory, plus a manager timeout, an interceptor and protocol
 * flags. It is a plain mutable holder, with defaults set in the field declarations and no
 * validation.
 */
package vip.qqf.component.splash;

import sdk.core.core.splash.SplashIntercept;

public class QfqSplashConfig {

    /**
     * 是否支持加载页超时加载，默认支持
     */
    private boolean supportTimeoutStarted = true;

    /**
     * 加载页管理器最大超时
     */
    private long maxTimeout = 30_000;

    /**
     * 加载页拦截
     */
    private SplashIntercept intercept;

    /**
     * 是否需要权限, 为true时则自定义权限弹框
     */
    private boolean needPermission;

    /**
     * 是否必须同意协议
     */
    private boolean mustAgreeProtocol = true;

    /**
     * 加载页超时，默认15秒
     */
    private long loadSplashTimeout;

    /**
     * 加载页加载提示，支持%d
     */
    private String loadSplashTips;
    /**
     * 加载页重试加载提示，支持%d
     */
    private String reloadSplashTips;
    /**
     * 加载页加载失败提示
     */
    private String loadSplashErrorTips;

    /**
     * Sets only the three tip texts; every other field keeps its declared default, for example
     * needPermission false and loadSplashTimeout 0.
     */
    public QfqSplashConfig(String loadSplashTips, String reloadSplashTips, String loadSplashErrorTips) {
        this.loadSplashTips = loadSplashTips;
        this.reloadSplashTips = reloadSplashTips;
        this.loadSplashErrorTips = loadSplashErrorTips;
    }

    public QfqSplashConfig() {
    }

    public boolean isSupportTimeoutStarted() {
        return supportTimeoutStarted;
    }

    public void setSupportTimeoutStarted(boolean supportTimeoutStarted) {
        this.supportTimeoutStarted = supportTimeoutStarted;
    }

    public long getMaxTimeout() {
        return maxTimeout;
    }

    public void setMaxTimeout(long maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    public SplashIntercept getIntercept() {
        return intercept;
    }

    public void setIntercept(SplashIntercept intercept) {
        this.intercept = intercept;
    }

    /**
     * When true, the splash activity keeps showing its own permission dialog until every requested
     * permission is granted or the app exits.
     */
    public boolean isNeedPermission() {
        return needPermission;
    }

    public void setNeedPermission(boolean needPermission) {
        this.needPermission = needPermission;
    }

    public boolean isMustAgreeProtocol() {
        return mustAgreeProtocol;
    }

    public void setMustAgreeProtocol(boolean mustAgreeProtocol) {
        this.mustAgreeProtocol = mustAgreeProtocol;
    }

    public long getLoadSplashTimeout() {
        return loadSplashTimeout;
    }

    /**
     * Zero or a negative value makes the splash activity fall back to 15000 ms; any positive value
     * is used directly as the animator duration in milliseconds.
     */
    public void setLoadSplashTimeout(long loadSplashTimeout) {
        this.loadSplashTimeout = loadSplashTimeout;
    }

    public String getLoadSplashTips() {
        return loadSplashTips;
    }

    /**
     * Receives only the progress percent; an empty template, or one that String.format rejects, is
     * replaced by the built-in text.
     */
    public void setLoadSplashTips(String loadSplashTips) {
        this.loadSplashTips = loadSplashTips;
    }

    public String getReloadSplashTips() {
        return reloadSplashTips;
    }

    /**
     * Receives the retry count first and the progress percent second, for example 2 and 75.
     */
    public void setReloadSplashTips(String reloadSplashTips) {
        this.reloadSplashTips = reloadSplashTips;
    }

    public String getLoadSplashErrorTips() {
        return loadSplashErrorTips;
    }

    /**
     * Shown as tap-to-retry text after the last reload; an empty value falls back to the built-in
     * text.
     */
    public void setLoadSplashErrorTips(String loadSplashErrorTips) {
        this.loadSplashErrorTips = loadSplashErrorTips;
    }

}
