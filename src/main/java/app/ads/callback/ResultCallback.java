/*
 * Single-method callback that hands back an integer result code.
 */
package app.ads.callback;

/**
 * 结果回调（1 为成功）
 */
public interface ResultCallback {
    void onResult(int result);
}
