/*
 * Receives an ApiError when an ApiClient request fails; ApiClient calls it on the main thread.
 */
package ad.sdk.lib.core.http.base.callback;

import ad.sdk.lib.core.http.base.ApiError;

public interface ErrorListener {

    void onError(ApiError error);
}
