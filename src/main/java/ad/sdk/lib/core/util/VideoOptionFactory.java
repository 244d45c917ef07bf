/*
 * Builds a video option that starts feed videos muted, a new object on each call.
 */
package ad.sdk.lib.core.util;

import com.bytedance.msdk.api.TTVideoOption;

/**
 * 信息流中的视频静音播放
 */
public class VideoOptionFactory {

    public static TTVideoOption create() {
        return new TTVideoOption.Builder().setMuted(true).build();
    }
}
