/*
 * Plain public-field holder for an app's id, package and name.
 */
package app.ads.stats.model;

/**
 * 广告推广的应用
 */
public class AdInfo {
    public String appId;
    public String packageName;
    public String appName;
}
