/*
 * Robolectric tests of splash ads, driven by TestAds' config. setUp builds an activity whose
 * content is a FrameLayout and registers a listener that records each show and finish as a string.
 * The first test checks that a splash is drawn in the container with its adId, and that closing it
 * or waiting five seconds ends it with results 0 and 1. The second checks that an empty adId gives
 * exactly one error with code 2100 from the loader and result 2 through the manager.
 */
package ads.core.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.StandInAdView;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ad.provider.TestAds;
import sdk.core.core.splash.SplashListener;
import vip.qqf.component.splash.QfqSplashManager;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    AppCompatActivity activity;
    FrameLayout group;
    /**
     * Filled in order by the listeners, as "show:<code>" and "finish:<result>".
     */
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // No extra fields: only the ad list is configured.
        TestAds.init("");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        group = new FrameLayout(activity);
        activity.setContentView(group);
        QfqSplashManager.getInstance().addListener(new SplashListener() {
            @Override
            public void onFinish(int result) {
                events.add("finish:" + result);
            }

            @Override
            public void onAdShow(String code) {
                events.add("show:" + code);
            }
        });
    }

    @Test
    public void splashShowsInTheContainerAndSkipOrTimeOverFinishes() {
        QfqSplashManager.getInstance().loadPrimarySplash(activity, group, "splash");
        TestAds.idle(0);
        StandInAdView view = (StandInAdView) group.getChildAt(0);
        assertTrue(view.label.getText().toString().contains("887001"));
        // Closing the shown ad is expected to end the splash with result 0, after the show event.
        view.closeButton.performClick();
        assertEquals("[show:splash, finish:0]", events.toString());

        events.clear();
        // The assertion below expects a single finish and no show event, so only this listener's
        // events may be recorded for the second load.
        QfqSplashManager.getInstance().addListener(new SplashListener() {
            @Override
            public void onFinish(int result) {
                events.add("finish:" + result);
            }

            @Override
            public void onAdShow(String code) {
            }
        });
        QfqSplashManager.getInstance().loadPrimarySplash(activity, group, "splash");
        // Five seconds of clock with no close is expected to end the splash with result 1.
        TestAds.idle(5);
        assertEquals("[finish:1]", events.toString());
    }

    @Test
    public void emptyAdIdIsRetriedOnceThenReports2100() {
        final List<String> errors = new ArrayList<>();
        // Loads straight from SplashAdLoader, so the error reaches only this callback, not the
        // manager's listeners.
        SplashAd ad = SplashAdLoader.getInstance().load(new QfqAdSlot.Builder().adCode("splash_empty").build(), activity);
        ad.show(group, new SplashAd.Callback() {
            public void onAdClicked() {
            }

            public void onAdShow() {
            }

            public void onTimeout() {
            }

            public void onSkip() {
            }

            public void onError(int errorCode, String message, String otherChannel) {
                errors.add(errorCode + " " + message);
            }
        });
        TestAds.idle(0);
        assertEquals(1, errors.size());
        // Exactly one error, whose text starts with code 2100 and "times(1)".
        assertTrue(errors.get(0), errors.get(0).startsWith("2100 times(1)"));

        // The same empty code loaded through the manager is expected to reach setUp's listener as
        // finish result 2 only.
        QfqSplashManager.getInstance().loadPrimarySplash(activity, group, "splash_empty");
        TestAds.idle(0);
        assertEquals("[finish:2]", events.toString());
    }
}
