package app.ads.stats.model;

import org.json.JSONObject;

import lib.util.JsonUtils;

public class UpdateParser {

    private UpdateModel model;

    public void jsonObjToJavaBean(JSONObject json) {
        model = json == null ? null : JsonUtils.fromJsonClass(json.toString(), UpdateModel.class);
    }

    public UpdateModel getModel() {
        return model;
    }
}
