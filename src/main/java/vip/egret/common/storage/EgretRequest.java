/*
 * Describes one HTTP-style request: a method, a URL, a header map, an untyped body and three
 * timeouts. A request can only be made through Builder. Its constructor sets defaults and its
 * methods filter out bad values; build() then checks the URL and copies each field into the new
 * request. After that, the request's public setters change fields directly, without the builder's
 * checks.
 */
package vip.egret.common.storage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EgretRequest {

    private String method;
    private String url;
    private Map<String, String> headers;
    private Object body;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    public Object getBody() {
        return body;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public String getUrl() {
        return url;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }


    /**
     * Copies field references, so the request and the builder hold the same headers map and body
     * object, and a change made through one shows in the other.
     */
    private EgretRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
    }


    public static class Builder {
        private String method;
        private String url;
        private Map<String, String> headers;
        private Object body;
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;

        /**
         * Defaults are method GET, an empty mutable map, a connect timeout of 10 * 1000 = 10000,
         * and read and write timeouts of 30 * 1000 = 30000. Any value not overridden is carried
         * into build().
         */
        public Builder() {
            method = "GET";
            headers = new HashMap<>();
            connectTimeout = 10 * 1000;
            readTimeout = 30 * 1000;
            writeTimeout = 30 * 1000;
        }

        public Builder body(Object body) {
            this.body = body;
            return this;
        }

        public EgretRequest build() {
            // A null or empty URL fails with an IllegalArgumentException that carries no message.
            // No other field is checked here.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException();
            }
            return new EgretRequest(this);
        }

        public Builder connectTimeout(long connectTimeout) {
            // Values outside the open range from 0 to Integer.MAX_VALUE are ignored without error,
            // so connectTimeout(0) or connectTimeout(-5) keeps the previous value, 10000 by
            // default.
            if (connectTimeout > 0 && connectTimeout < Integer.MAX_VALUE) {
                this.connectTimeout = connectTimeout;
            }
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            // Null becomes a fresh empty map, so a request built here starts with non-null
            // headers. A non-null map is kept as is.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public Builder method(String method) {
            // A null or empty method is ignored, and the previous one (GET by default) stays.
            if (!TextUtils.isEmpty(method)) {
                this.method = method;
            }
            return this;
        }

        public Builder readTimeout(long readTimeout) {
            if (readTimeout > 0 && readTimeout < Integer.MAX_VALUE) {
                this.readTimeout = readTimeout;
            }
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder writeTimeout(long writeTimeout) {
            if (writeTimeout > 0 && writeTimeout < Integer.MAX_VALUE) {
                this.writeTimeout = writeTimeout;
            }
            return this;
        }

    }
}
