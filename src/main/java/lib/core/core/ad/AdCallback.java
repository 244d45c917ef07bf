package lib.core.core.ad;

/**
 * 广告结果回调：success 为 true 时 message 是广告位代码，否则是错误信息
 */
public interface AdCallback {
    void onResult(boolean success, String message);

    /**
     * onShow and onClick are optional; only onResult must be implemented.
     */
    default void onShow() {
    }

    default void onClick() {
    }
}
