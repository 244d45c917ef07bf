/*
 * Exception carrying only a message, passed to ErrorListener when an ApiClient request fails.
 */
package ad.sdk.lib.core.http.base;

/**
 * 请求失败：网络错误或 HTTP 错误
 */
public class ApiError extends Exception {

    public ApiError(String message) {
        super(message);
    }
}
