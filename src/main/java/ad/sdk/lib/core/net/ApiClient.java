/*
 * Sends JSON POST requests to paths under the base URL with the shared OkHttp client and hands
 * results back on the main thread. The OkHttp callback runs off the main thread and parses the
 * body there, then posts either the parsed JSON object to the response listener or an ApiError to
 * the error listener. Each request ends in exactly one of these, which is dropped when the
 * matching listener is null.
 */
package ad.sdk.lib.core.net;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import ad.sdk.lib.core.http.base.ApiError;
import ad.sdk.lib.core.http.base.callback.ErrorListener;
import ad.sdk.lib.core.http.base.callback.ResponseListener;
import api.ApiUrl;
import app.lib.network.request.ApiRequest;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * SDK 接口请求：JSON 参数，整个应答 JSON 交给 listener，回调在主线程
 */
public class ApiClient {

    public static final ApiClient INSTANCE = new ApiClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void post(Object tag, String path, JSONObject params, final ResponseListener<JSONObject> listener, final ErrorListener errorListener) {
        // A null params object sends an empty JSON object as the body.
        String json = params == null ? "{}" : params.toString();
        Request request = new Request.Builder()
                .url(ApiUrl.getBaseUrl() + path)
                .tag(tag)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .build();
        ApiRequest.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverError(errorListener, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the body after it is read; a null body is allowed and
                // is simply not closed.
                try (ResponseBody body = response.body()) {
                    // Non-2xx replies and missing bodies fail with a message that carries the HTTP
                    // code, e.g. a 502 reply gives an error naming 502.
                    if (!response.isSuccessful() || body == null) {
                        deliverError(errorListener, "请求失败(" + response.code() + ")");
                        return;
                    }
                    // Parsing on the OkHttp thread means malformed JSON becomes an error before
                    // anything reaches the main thread.
                    final JSONObject result = new JSONObject(body.string());
                    if (listener != null) {
                        mainHandler.post(() -> listener.onResponse(result));
                    }
                } catch (IOException | JSONException e) {
                    deliverError(errorListener, e.getMessage());
                }
            }
        });
    }

    /**
     * Wraps the message in an ApiError and posts it to the main thread; the message may be null
     * when the exception had none.
     */
    public final void deliverError(final ErrorListener errorListener, final String message) {
        if (errorListener != null) {
            mainHandler.post(() -> errorListener.onError(new ApiError(message)));
        }
    }
}
