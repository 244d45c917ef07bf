/*
 * Requests the appupdate endpoint when updates are enabled, parses the JSON reply into an
 * UpdateModel and passes it to the callback.
 */
package app.ads.stats;

import app.ads.stats.model.UpdateModel;
import app.ads.stats.model.UpdateParser;

import org.json.JSONObject;

import ad.sdk.lib.core.manager.AppContext;

/**
 * 更新检查器
 */
public class UpdateChecker implements UpdateListener {

    @Override
    public void checkUpdate(final UpdateCallback callback) {
        // When updates are disabled, the callback is never invoked.
        if (!AppContext.getInstance().isUpdateEnabled()) {
            return;
        }

        RequestManager.getInstance().request(null, "appupdate", null, new AdProvider.AdCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                UpdateParser parser = new UpdateParser();
                parser.jsonObjToJavaBean(response);
                UpdateModel model = parser.getModel();

                if (callback != null) {
                    callback.onUpdate(model);
                }
            }

            // Failures are dropped, so callers get no callback on error and must not wait for one.
            @Override
            public void onError(String error) {
                // 忽略错误
            }
        });
    }
}
