/*
 * Callback for the result of AdHelper.startInit.
 */
package adlib.sdk.core.api;

/**
 * SDK 初始化回调
 */
public interface InitListener {

    void onSuccess();

    void onError(String errorMsg);
}
