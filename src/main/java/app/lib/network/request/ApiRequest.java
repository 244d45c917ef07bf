/*
 * Builds a GET or POST call to the backend from a base URL, a path and string parameters, and runs
 * it on a shared OkHttp client. The reply body is read as JSON, where status 0 means success and
 * model is converted to the callback's class. A transport failure, a non-2xx code, a missing body,
 * bad JSON or a non-zero status each become onError. Callbacks run on the main thread, with
 * onSuccess followed by onFinish(true) and onError by onFinish(false).
 */
package app.lib.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import api.ApiUrl;
import lib.util.JsonUtils;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 后台接口请求，应答为 {status, msg, model, ext}，回调在主线程
 */
public class ApiRequest {

    /**
     * One client and one main-thread handler serve all requests.
     */
    public static final OkHttpClient client = new OkHttpClient();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final String method;
    public final String url;
    /**
     * Insertion order is kept; adding a key twice keeps its first position with the last value.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public ApiRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static ApiRequest create(Context context, String path) {
        // Requests made here are POSTs to ApiUrl's base URL plus path.
        return post(ApiUrl.getBaseUrl(), path);
    }

    public static ApiRequest get(String baseUrl, String path) {
        return new ApiRequest("GET", baseUrl + path);
    }

    public static ApiRequest post(String baseUrl, String path) {
        return new ApiRequest("POST", baseUrl + path);
    }

    public ApiRequest addParam(String key, Object value) {
        // Values pass through String.valueOf, so a null value is sent as the text "null".
        params.put(key, String.valueOf(value));
        return this;
    }

    public <T> void enqueue(final Callback<T> callback) {
        Request request;
        try {
            // A malformed URL makes building throw, which is reported through the callback on the
            // main thread instead of escaping enqueue.
            request = buildRequest();
        } catch (Exception e) {
            deliverError(callback, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverError(callback, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the body on every path, early returns included.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliverError(callback, "请求失败(" + response.code() + ")");
                        return;
                    }
                    JSONObject json = new JSONObject(body.string());
                    // A missing status reads as -1, so only an explicit 0 is success; the server's
                    // msg, or null without one, becomes the error text.
                    if (json.optInt("status", -1) != 0) {
                        deliverError(callback, json.optString("msg", null));
                        return;
                    }
                    // Parsing runs on OkHttp's thread; only the finished model is posted to the
                    // main thread.
                    final T model = parseModel(json.opt("model"), callback.cls);
                    mainHandler.post(() -> {
                        callback.onSuccess(model);
                        callback.onFinish(true);
                    });
                } catch (IOException | JSONException e) {
                    deliverError(callback, e.getMessage());
                }
            }
        });
    }

    public final Request buildRequest() {
        // GET puts parameters in the query, so {a=1} on ".../x" gives ".../x?a=1"; any other
        // method sends them as a POST form body.
        if ("GET".equals(method)) {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new Request.Builder().url(builder.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseModel(Object model, Class<T> cls) {
        // A missing or JSON null model gives null, which still goes to onSuccess.
        if (model == null || model == JSONObject.NULL) {
            return null;
        }
        // Asking for JSONObject returns the raw object, or null when the model is an array or a
        // primitive; other classes are mapped from the model's JSON text.
        if (cls == JSONObject.class) {
            return model instanceof JSONObject ? (T) model : null;
        }
        return JsonUtils.fromJsonClass(model.toString(), cls);
    }

    public static <T> void deliverError(final Callback<T> callback, final String msg) {
        mainHandler.post(() -> {
            callback.onError(msg);
            callback.onFinish(false);
        });
    }

    /**
     * Subclasses override only the hooks they need; cls tells parseModel what to build.
     */
    public abstract static class Callback<T> {

        public final Class<T> cls;

        public Callback(Class<T> cls) {
            this.cls = cls;
        }

        public void onSuccess(T model) {
        }

        public void onError(String msg) {
        }

        public void onFinish(boolean success) {
        }
    }
}
