/*
 * Has one abstract method, so a lambda can serve as the callback.
 */
package corelib.sdk.business.config;

/**
 * SDK 初始化（登录）结果回调
 */
public interface InitCallback {

    void onResult(boolean success);
}
