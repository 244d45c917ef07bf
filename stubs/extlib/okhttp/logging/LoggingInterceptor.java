// Replacement for the logging interceptor library's LoggingInterceptor (not available from a registry):
// adds the given params to each request's query and logs request and response at the given level.
package extlib.okhttp.logging;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

    private final InterceptorBuilder builder;

    private LoggingInterceptor(InterceptorBuilder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!builder.params.isEmpty()) {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                url.setQueryParameter(param.getKey(), param.getValue());
            }
            request = request.newBuilder().url(url.build()).build();
        }
        if (builder.level == null) {
            return chain.proceed(request);
        }
        Log.i(builder.tag, builder.requestTag + " --> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        String body = response.peekBody(builder.bodyLimit * 1024L).string();
        Log.i(builder.tag, builder.responseTag + " <-- " + response.code() + " " + request.url() + " (" + ms + "ms) " + body);
        return response;
    }

    public static class InterceptorBuilder {
        private HttpLogLevel level;
        private long bodyLimit;
        private String requestTag = "";
        private String responseTag = "";
        private String tag = "LoggingInterceptor";
        private final Map<String, String> params = new LinkedHashMap<>();

        public InterceptorBuilder level(HttpLogLevel level) {
            this.level = level;
            return this;
        }

        /** in KB */
        public InterceptorBuilder bodyLimit(long bodyLimit) {
            this.bodyLimit = bodyLimit;
            return this;
        }

        public InterceptorBuilder requestTag(String requestTag) {
            this.requestTag = requestTag;
            return this;
        }

        public InterceptorBuilder responseTag(String responseTag) {
            this.responseTag = responseTag;
            return this;
        }

        public InterceptorBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public InterceptorBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
