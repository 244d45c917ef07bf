/*
 * Contract for an ad source: load and show take an id, a placement and JSON parameters and answer
 * through AdCallback, alongside load, cache, skip and pause state.
 */
package app.ads.stats;

import com.tortaren.sdk.tool.model.QfqTemplate;

import org.json.JSONObject;

/**
 * 广告提供者接口
 */
public interface AdProvider {

    void loadAd(String pid, String placement, JSONObject params, AdCallback callback);

    void showAd(String pid, String placement, JSONObject params, AdCallback callback);

    boolean isLoaded();

    boolean isCached();

    void setAllowSkip(boolean allowSkip);

    void setPaused(boolean paused);

    QfqTemplate getTemplate();

    /**
     * 广告回调
     */
    interface AdCallback {
        void onSuccess(JSONObject data);
        void onError(String error);
    }
}
