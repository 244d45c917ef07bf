/*
 * Receives a successful response of type T; ApiClient calls it on the main thread.
 */
package ad.sdk.lib.core.http.base.callback;

public interface ResponseListener<T> {

    void onResponse(T response);
}
