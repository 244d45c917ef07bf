/*
 * Plain public-field holder for one update: version, content, download link, force flag.
 */
package app.ads.stats.model;

/**
 * 版本更新信息（appupdate）
 */
public class UpdateModel {
    public int versionCode;
    public String versionName;
    public String content;
    public String downloadUrl;
    public boolean force;
}
