/*
 * Pulls the "model" object out of a server JSON reply and maps it to UpdateModel through
 * JsonUtils. A null reply or a missing model leaves getModel returning null.
 */
package app.ads.stats.model;

import org.json.JSONObject;

import lib.util.JsonUtils;

public class UpdateParser {

    private UpdateModel model;

    public void jsonObjToJavaBean(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("model");
        model = data == null ? null : JsonUtils.fromJsonClass(data.toString(), UpdateModel.class);
    }

    public UpdateModel getModel() {
        return model;
    }
}
