/*
 * Holds the styling options for a web page (status bar, toolbar and buttons) together with its
 * title, URL and target class, and converts the styling to and from a JSON string. toString groups
 * the values into statusbar, toolbar and buttonInfo objects and adds toolbar only when the page is
 * not penetrable. fromString rebuilds an instance from that layout. Fields that toString never
 * writes, such as url, titleColor and targetClass, do not survive a round trip.
 */
package app.webpage.config;

import org.json.JSONObject;

public class PageStyleConfig {
    public String title;
    public String url;

    public String statusBarColor;//状态栏颜色
    public String toolbarBgColor;//标题栏背景颜色
    public String titleColor;//标题栏字体颜色
    /**
     * These boolean defaults are also what fromString keeps when a key is absent.
     */
    public boolean hasRefresh = true;//是否有刷新按钮
    public boolean hasBack = true;//是否有返回按钮
    public boolean hasClose = false;//是否有关闭按钮
    public boolean hasInterceptBackBtn = false;//是否有拦截返回按钮
    public boolean hasPullToRefresh = true;//是否有下拉刷新
    public boolean isPenetrable = true;//是否沉浸式

    public Class targetClass = null;

    @Override
    public String toString(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject statusbarObject = new JSONObject();
            statusbarObject.put("isPenetrable", isPenetrable);
            // org.json removes a key whose value is null, so an unset color is simply missing from
            // the output and reads back as null.
            statusbarObject.put("statusbarColor", statusBarColor);
            // Title and toolbar color are written only for non-penetrable pages; e.g. with
            // isPenetrable true, fromString later leaves title and toolbarBgColor null.
            if(!isPenetrable){
                JSONObject toolbarObject = new JSONObject();
                toolbarObject.put("title", title);
                toolbarObject.put("toolbarBgColor", toolbarBgColor);
                jsonObject.put("toolbar", toolbarObject);
            }
            JSONObject buttonInfoObject = new JSONObject();
            buttonInfoObject.put("hasRefresh", hasRefresh);
            buttonInfoObject.put("hasBack", hasBack);
            buttonInfoObject.put("hasClose", hasClose);
            buttonInfoObject.put("hasInterceptBackBtn", hasInterceptBackBtn);
            buttonInfoObject.put("hasPullToRefresh", hasPullToRefresh);

            jsonObject.put("statusbar", statusbarObject);
            jsonObject.put("buttonInfo", buttonInfoObject);

        }catch (Exception e){
        }
        // An exception leaves the object holding whatever was put before it, so the output may be
        // partial.
        return jsonObject.toString();
    }

    /**
     * Reads back what toString writes; what is absent or unreadable keeps its default.
     */
    public static PageStyleConfig fromString(String json) {
        PageStyleConfig config = new PageStyleConfig();
        try {
            // Invalid JSON throws here and is swallowed, which returns a config with every
            // default.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject statusbarObject = jsonObject.optJSONObject("statusbar");
            if (statusbarObject != null) {
                // The current values serve as fallbacks, so a missing entry keeps the field's
                // default.
                config.isPenetrable = statusbarObject.optBoolean("isPenetrable", config.isPenetrable);
                config.statusBarColor = statusbarObject.optString("statusbarColor", null);
            }
            JSONObject toolbarObject = jsonObject.optJSONObject("toolbar");
            if (toolbarObject != null) {
                config.title = toolbarObject.optString("title", null);
                config.toolbarBgColor = toolbarObject.optString("toolbarBgColor", null);
            }
            JSONObject buttonInfoObject = jsonObject.optJSONObject("buttonInfo");
            if (buttonInfoObject != null) {
                config.hasRefresh = buttonInfoObject.optBoolean("hasRefresh", config.hasRefresh);
                config.hasBack = buttonInfoObject.optBoolean("hasBack", config.hasBack);
                config.hasClose = buttonInfoObject.optBoolean("hasClose", config.hasClose);
                config.hasPullToRefresh = buttonInfoObject.optBoolean("hasPullToRefresh", config.hasPullToRefresh);
            }
        } catch (Exception e) {
        }
        return config;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public PageStyleConfig setTitleColor(String titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PageStyleConfig setHasRefresh(boolean hasRefresh) {
        this.hasRefresh = hasRefresh;
        return this;
    }

    public PageStyleConfig setHasBack(boolean hasBack) {
        this.hasBack = hasBack;
        return this;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public String getUrl() {
        return url;
    }
}
