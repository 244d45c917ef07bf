/*
 * init parses a config made of the ADS ad list plus extra fields and gives it, with TTAdSdk's ad
 * manager, to AppContext. Tests call init before loading ads. idle drives Robolectric's main
 * looper so that queued and delayed work runs.
 */
package ad.provider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.time.Duration;

import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.model.QfqAdConfig;
import lib.util.JsonUtils;

/**
 * The state AdHelper leaves after the SDK's init answer: its config (with the ad codes) and the ad SDK's manager.
 */
public class TestAds {
    /**
     * A bare JSON fragment: init wraps it in braces. The two _empty codes carry an empty adId for
     * the error paths.
     */
    public static final String ADS = "\"ads\":[{\"code\":\"splash\",\"adId\":\"887001\",\"channel\":\"csj\"},"
            + "{\"code\":\"splash_empty\",\"adId\":\"\",\"channel\":\"csj\"},"
            + "{\"code\":\"savemoney_feed\",\"adId\":\"946001\",\"channel\":\"csj\"},"
            + "{\"code\":\"feed_empty\",\"adId\":\"\",\"channel\":\"csj\"},"
            + "{\"code\":\"home_envelope_feed\",\"adId\":\"946002\",\"channel\":\"csj\"},"
            + "{\"code\":\"video\",\"adId\":\"945001\",\"channel\":\"csj\"},"
            + "{\"code\":\"home_envelope_fullscreen\",\"adId\":\"945002\",\"channel\":\"csj\"}]";

    public static void init(String moreConfig) {
        // A non-empty moreConfig must begin with a comma, as LockScreenTest's does; "" keeps only
        // the ad list.
        AppContext.getInstance().setAdConfig(JsonUtils.fromJsonClass("{" + ADS + moreConfig + "}", QfqAdConfig.class));
        AppContext.getInstance().setAdManager(TTAdSdk.getAdManager());
    }

    public static void idle(long seconds) {
        // Runs everything due now first, then moves the clock on by seconds and runs the tasks
        // that fall due in that time; idle(0) only runs what is due now.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
