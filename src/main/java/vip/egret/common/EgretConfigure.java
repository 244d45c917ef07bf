/*
 * Holds process-wide settings for the embedded game: game id, base URL, channel, the logging and
 * debug flags, and the Application context. init creates the shared instance once and ignores
 * later calls, so getInstance returns null until init has run. The accessors derive the game's
 * home page URL from the base URL and id, and pick a storage directory according to the debug
 * flag.
 */
package vip.egret.common;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import sdk.device.support.util.ReleaseInfo;
import app.sdk.core.util.SystemUtils;

public class EgretConfigure {
    /**
     * Set by every constructor call, so it reflects the most recently built object even when
     * instance itself is not replaced.
     */
    public static Application appContext;

    public static EgretConfigure instance;

    public boolean supportQfq = true;  //是否支持Qfq，默认支持
    public boolean isDebug = false;

    public String gameId;
    public String baseUrl;
    public String channel;
    public String customDataApi;
    public String flavorName;

    public boolean logEnabled;

    // 初始化
    public static void init(Application context, String gameId, String baseUrl, String channel, boolean logEnabled){
        // Only the first call builds the instance; arguments from later calls are dropped, even if
        // they differ.
        if (instance == null){
            instance = new EgretConfigure(context, gameId, baseUrl, channel, logEnabled);
        }
    }

    public static EgretConfigure getInstance(){
        return instance;
    }

    public void setCustomDataApi(String customDataApi) {
        this.customDataApi = customDataApi;
    }

    public void setFlavorName(String flavorName) {
        this.flavorName = flavorName;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setSupportQfq(boolean support) {
        supportQfq = support;
    }

    /**
     * Public, so building an object directly bypasses the singleton: instance stays as it was, yet
     * appContext is overwritten.
     */
    public EgretConfigure(Application context, String gameId, String baseUrl, String channel, boolean logEnabled ){
        this.gameId = gameId;
        this.baseUrl = baseUrl;
        this.channel = channel;
        this.logEnabled = logEnabled;
        appContext = context;

        if (this.logEnabled){
            String version = String.format("|--版本号: %s 发布时间: %s ---------------|" , SystemUtils.getVersionName(appContext), ReleaseInfo.getReleaseTime(""));
            String url = String.format("|--首页地址：%s--|", getHomeUrl());
        }
    }

    public String getBaseUrl(){
        return baseUrl;
    }

    public String getHomeUrl(){
        // Plain concatenation with no separator added, e.g. baseUrl "base/" and gameId "g1" give
        // "base/g1/index.html", so baseUrl has to carry its own trailing slash.
        return baseUrl + gameId + "/index.html";
    }

    public String getGameId(){
        return this.gameId;
    }

    public String getChannel(){
        return this.channel;
    }

    public String getStorageDir(){
        File dir;
        // Depends on setIsDebug having run first; with the default false it uses internal files
        // storage, and when true it uses the app-specific external Downloads folder.
        if (isDebug) {
            dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }else {
            dir = appContext.getFilesDir();
        }

        return dir.getAbsolutePath();
    }

    public String getFlavorName(){ return this.flavorName;}
}
