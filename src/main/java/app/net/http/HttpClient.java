/*
 * Sends EgretRequest objects asynchronously over OkHttp and reports each outcome to a
 * ResponseCallback as an EgretResponse. A lazily created shared instance builds one logging client
 * with default timeouts of 10 s connect and 30 s read and write. send turns the request's url,
 * headers, JSON-serialized body and method into an OkHttp request. It then picks either the
 * default client or a derived one whose timeouts match the request. The derived client and its
 * timeouts are shared state, guarded by the instance lock. A bad url or header is delivered at
 * once as a message; otherwise the result arrives from OkHttp's callbacks on its own dispatcher
 * threads.
 */
package app.net.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.internal.http.HttpMethod;

import extlib.okhttp.logging.HttpLogLevel;
import extlib.okhttp.logging.LoggingInterceptor;

import lib.util.JsonUtils;
import app.net.callback.ResponseCallback;

import app.sdk.core.util.SystemUtils;

import vip.egret.common.EgretConfigure;
import vip.egret.common.storage.EgretRequest;
import vip.egret.common.storage.EgretResponse;

public class HttpClient {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * client to other threads.
     */
    public static volatile HttpClient instance;
    public OkHttpClient defaultClient;
    /**
     * Default timeouts; a request whose three values equal these uses defaultClient unchanged.
     */
    public Timeouts timeouts;

    /**
     * Last derived client, paired with the timeouts it was built with, and written only under the
     * instance lock in send.
     */
    public OkHttpClient customClient;
    public Timeouts appliedTimeouts;

    public static HttpClient getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (OkHttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public HttpClient() {
        // Calls through defaultClient, and through clients derived from it with newBuilder, all
        // pass through this interceptor, since newBuilder keeps the interceptors.
        LoggingInterceptor logging = new LoggingInterceptor.InterceptorBuilder()
                .level(HttpLogLevel.BASIC)
                .bodyLimit(4)
                .requestTag("Request")
                .responseTag("Response")
                .addParam("version", SystemUtils.getVersionName(EgretConfigure.appContext))
                .tag("Logging").build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(logging);

        // Values are in milliseconds, which is the unit buildClient applies.
        timeouts = new Timeouts(10 * 1000L, 30 * 1000L, 30 * 1000L);
        defaultClient = buildClient(builder, timeouts);
    }

    /**
     * Sets all three timeouts in milliseconds on the given builder, changing that builder, then
     * builds; passing defaultClient.newBuilder() leaves the default client as it was.
     */
    public final OkHttpClient buildClient(OkHttpClient.Builder builder, Timeouts timeouts) {
        return builder
                .connectTimeout(timeouts.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(timeouts.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(timeouts.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    public void send(final EgretRequest egretRequest, final ResponseCallback callback) {
        final EgretResponse egretResponse = new EgretResponse(egretRequest);
        // A null or empty url ends here with a message and no network call.
        if (TextUtils.isEmpty(egretRequest.getUrl())) {
            egretResponse.setMessage("request url is null!");
            callback.deliver(egretResponse);
            return;
        }

        final String method = egretRequest.getMethod();
        Map<String, String> headers = egretRequest.getHeaders();
        final Object body = egretRequest.getBody();
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(egretRequest.getUrl());
            // Request.Builder.url throws on a malformed or non-http url, and Headers.of throws on
            // null or illegal header names and values; the catch turns either into a delivered
            // message.
            builder.headers(Headers.of(headers));
        } catch (Exception e) {
            egretResponse.setMessage(e.getMessage());
            callback.deliver(egretResponse);
            return;
        }
        // Only methods that may carry a body set the method here; the rest keep the builder's
        // default GET.
        if (HttpMethod.permitsRequestBody(method)) {
            String jsonBody = JsonUtils.toJson(body);
            if (TextUtils.isEmpty(jsonBody)) {
                // OkHttp requires a body for methods such as POST, so an empty JSON result still
                // gets a zero-byte body with no media type.
                builder.method(method, RequestBody.create(null, new byte[0]))
                        .addHeader("Content-Length", "0");
            } else {
                builder.method(method, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody));
            }
        }

        Request request = builder.build();
        OkHttpClient httpClient = defaultClient;
        // Built from the request's own values, so any mismatch with 10000/30000/30000 sends the
        // call through the derived client.
        Timeouts currentTimeouts = new Timeouts(egretRequest.getConnectTimeout(), egretRequest.getReadTimeout(), egretRequest.getWriteTimeout());
        // Non-default timeouts use a derived client, rebuilt only when they change
        if (!currentTimeouts.equals(timeouts)) {
            synchronized (this) {
                // Rechecked under the lock so that a client another thread just built for the same
                // values is reused; for example, two requests with connect 5000 build one client,
                // but alternating 5000 and 8000 rebuild it each time.
                if (!currentTimeouts.equals(appliedTimeouts)) {
                    appliedTimeouts = currentTimeouts;
                    customClient = buildClient(defaultClient.newBuilder(), appliedTimeouts);
                }
                // Read inside the lock, so the client matches the timeouts just compared even if
                // another thread replaces it right after.
                httpClient = customClient;
            }
        }

        httpClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed call has no response, so the headers recorded are the ones sent
                        // with the request, and success is left unset.
                        egretResponse.setHeaders(toHeaderMap(call.request().headers()));
                        egretResponse.setMessage(e.getMessage());
                        callback.deliver(egretResponse);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP reply counts as success, including 4xx and 5xx codes, so
                        // callers must read the status code.
                        egretResponse.setSuccess(true);
                        egretResponse.setStatusCode(response.code());
                        egretResponse.setHeaders(toHeaderMap(response.headers()));
                        ResponseBody body = response.body();
                        if (body != null) {
                            // string() reads the whole body into memory and closes it, which also
                            // releases the connection.
                            egretResponse.setBody(body.string());
                        }
                        callback.deliver(egretResponse);
                    }
                });
    }

    /**
     * Flattens headers to one value per name; for a repeated header such as Set-Cookie,
     * Headers.get returns the last value, so earlier values are dropped.
     */
    public final Map<String, String> toHeaderMap(Headers headers) {
        Map<String, String> headerMap = new HashMap<>();
        Set<String> names = headers.names();
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = headers.get(key);
            if (null != value) {
                headerMap.put(key, value);
            }
        }
        return headerMap;
    }


}
