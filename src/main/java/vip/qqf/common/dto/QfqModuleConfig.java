package vip.qqf.common.dto;

import com.google.gson.JsonObject;

/**
 * One tab module of the SDK template: its channel, tab title, page URL and page config.
 */
public class QfqModuleConfig {
    /**
     * channel and title have no getters and are read directly as public fields.
     */
    public String channel;
    public String title;
    public String url;
    public JsonObject ext;
    public int tmpPos;

    public String getUrl() {
        return url;
    }

    public JsonObject getExt() {
        return ext;
    }

    public int getTmpPos() {
        return tmpPos;
    }
}
