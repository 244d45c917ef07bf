/*
 * Contract for showing a feed ad into a given container and releasing it; errors must be handled,
 * click and show callbacks are optional.
 */
package ad.sdk.lib.core;

import android.view.ViewGroup;

/**
 * 信息流广告
 */
public interface FeedAdLoader {

    void showFeed(ViewGroup container, FeedCallback callback);

    void destroy();

    interface FeedCallback {
        void onError(int code, String message);

        default void onAdClicked() {
        }

        default void onAdShow() {
        }
    }
}
