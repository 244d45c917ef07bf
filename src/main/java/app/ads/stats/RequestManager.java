/*
 * Singleton that posts a JSON request through ApiClient, passing successes to callback.onSuccess
 * and each error's message to callback.onError.
 */
package app.ads.stats;

import org.json.JSONObject;

import ad.sdk.lib.core.net.ApiClient;

/**
 * 以 AdProvider.AdCallback 接收 SDK 接口应答
 */
public class RequestManager {

    public static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void request(Object tag, String path, JSONObject params, final AdProvider.AdCallback callback) {
        ApiClient.getInstance().post(tag, path, params, callback::onSuccess, error -> callback.onError(error.getMessage()));
    }
}
