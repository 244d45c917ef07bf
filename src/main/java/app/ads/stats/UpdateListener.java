/*
 * Single-method contract for starting an update check that reports through UpdateCallback.
 */
package app.ads.stats;

/**
 * 更新检查
 */
public interface UpdateListener {
    void checkUpdate(UpdateCallback callback);
}
