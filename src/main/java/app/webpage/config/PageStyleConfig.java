package app.webpage.config;

import org.json.JSONObject;

public class PageStyleConfig {
    public String title;
    public String url;

    public String statusBarColor;//状态栏颜色
    public String toolbarBgColor;//标题栏背景颜色
    public String titleColor;//标题栏字体颜色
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
            statusbarObject.put("statusbarColor", statusBarColor);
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
        return jsonObject.toString();
    }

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
