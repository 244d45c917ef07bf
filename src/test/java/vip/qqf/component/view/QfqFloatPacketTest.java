/*
 * Robolectric tests exercise QfqFloatPacketView in a plain Activity, with a stub server that
 * answers each path from JSON files in a temporary folder. They cover the packet drifting inside
 * its bounds, a tap leading through a full-screen ad to the award request and reward dialog,
 * staying hidden when switched off or logged out, caching of the pull-up config, and failed
 * fetches. setUp pauses the choreographer, clears the static pull-up config and withdraw list
 * data, and logs in. It then installs an ad config for the home_envelope_fullscreen code and
 * answers the withdraw list request before creating the view. Because the looper is idled by fixed
 * amounts, the tests can read animation positions frame by frame.
 */
package vip.qqf.component.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.StandInAdView;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.model.QfqAdConfig;
import app.pelrimex.ConfigCallback;
import app.pelrimex.PullUpConfigManager;
import corelib.sdk.business.account.AccountManager;
import lib.core.core.withdraw.WithdrawListRepository;
import lib.util.JsonUtils;
import stub.server.StubServer;
import vip.qqf.component.R;
import vip.qqf.component.ab.ABTestConfig;
import vip.qqf.component.splash.QfqSplashConfig;
import vip.qqf.component.splash.QfqSplashManager;

@RunWith(RobolectricTestRunner.class)
public class QfqFloatPacketTest {

    /**
     * Path of the pull-up config request; its model decides whether the packet shows.
     */
    private static final String CONFIG = "Home/PullUpAppConfigConfig";
    /**
     * Path of the award request sent after the full-screen ad closes.
     */
    private static final String AWARD = "api/hong-bao-withdraw/award-float-hong-bao";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private Activity activity;
    private QfqFloatPacketView view;

    @Before
    public void setUp() throws Exception {
        // Frames advance only as the test idles the main looper, so animation progress follows the
        // time the test chooses.
        ShadowChoreographer.setPaused(true);
        server = StubServer.start(data.getRoot());
        System.setProperty("qfq.server", server.url());
        // This and the next line clear static state left by earlier tests.
        PullUpConfigManager.setConfig(null);
        WithdrawListRepository.data.setValue(null);
        AccountManager.getInstance().setLoggedIn(true);
        AppContext.getInstance().setAdManager(TTAdSdk.getAdManager());
        // Maps the ad code used by the tap to ad id 901 on channel csj.
        AppContext.getInstance().setAdConfig(JsonUtils.fromJsonClass("{\"ads\":[{\"code\":\"home_envelope_fullscreen\","
                + "\"adId\":\"901\",\"channel\":\"csj\"}]}", QfqAdConfig.class));
        // A withdraw list with one item, answered before the view exists so its first refresh
        // finds data.
        answer("api/hong-bao-withdraw/list", "{\"status\":0,\"model\":{\"list\":[{}],\"todayVideoTime\":120}}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new QfqFloatPacketView(activity);
        activity.setContentView(view);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qfq.server");
    }

    private void answer(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private long requests(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    private static void frame() {
        // Each call moves main-looper time forward by 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each a 10 ms real sleep plus 400 ms of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            frame();
        }
        assertTrue(done.getAsBoolean());
    }

    private void tapThroughFullscreenAd() throws InterruptedException {
        // Tapping hides the packet at once, before the ad appears.
        view.floatLayout.performClick();
        assertEquals(View.GONE, view.floatLayout.getVisibility());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The ad view is added as the last child of the content frame.
        waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof StandInAdView);
        ((StandInAdView) content.getChildAt(content.getChildCount() - 1)).closeButton.performClick();
    }

    @Test
    public void packetDriftsAndTapLeadsThroughAdsToTheRewardFeed() throws Exception {
        // splash2Time 5 is expected to become a splash maxTimeout of 5000, that is 5 seconds in
        // milliseconds.
        answer(CONFIG, "{\"status\":0,\"model\":{\"showFloatPacket\":true,\"splash2Time\":5}}");
        answer(AWARD, "{\"status\":0,\"model\":{\"coin\":88}}");
        // A fresh splash config, so the 5000 check reflects this refresh alone.
        QfqSplashManager.getInstance().config = new QfqSplashConfig();
        view.refresh();
        waitFor(() -> view.getVisibility() == View.VISIBLE && view.floatLayout.animator != null);
        assertEquals(5000, QfqSplashManager.getInstance().getConfig().getMaxTimeout());
        QfqFloatLayout packet = view.floatLayout;
        List<Float> xs = new ArrayList<>();
        // 120 frames of 16 ms, about 1.9 seconds of drift.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            xs.add(packet.getX());
            // x must stay within 0 to the view width minus the packet width; y gets 2 pixels of
            // slack at each end.
            assertTrue(packet.getX() >= 0 && packet.getX() <= view.getWidth() - packet.getWidth());
            assertTrue(packet.getY() >= -2 && packet.getY() <= view.getHeight() - packet.getHeight() + 2);
        }
        // The first and last samples differ, so the packet really moved.
        assertNotEquals(xs.get(0), xs.get(119));

        tapThroughFullscreenAd();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        StubServer.Request award = server.requests().stream().filter(r -> r.path.equals(AWARD)).findFirst().get();
        // The award request carries the ad code as its adcode parameter.
        assertEquals("home_envelope_fullscreen", award.params.get("adcode"));
        Dialog feed = ShadowDialog.getLatestDialog();
        // The reward text starts with the coin value from the award reply, here +88.
        assertTrue(((TextView) feed.findViewById(R.id.qfq_pop_reward)).getText().toString().startsWith("+88"));

        feed.findViewById(R.id.qfq_pop_close).performClick();
        // Closing the reward dialog brings the packet back.
        waitFor(() -> packet.getVisibility() == View.VISIBLE);
        // One config request for the whole flow, so the config was fetched once and reused.
        assertEquals(1, requests(CONFIG));
    }

    @Test
    public void packetTurnsAtTheLeftEdgeOfARangeThatStartsAwayFromZero() {
        view.setVisibility(View.VISIBLE);
        frame();
        QfqFloatLayout packet = view.floatLayout;
        // The range starts at x 100, so the left edge is 100 and not 0.
        packet.setMovingRange(new Rect(100, 100, view.getWidth(), view.getHeight()));
        // Shorter moves let the packet reach the edge within the loop.
        packet.setMaxDuration(400);
        packet.setVisibility(View.VISIBLE);
        boolean atLeftEdge = false;
        // Runs for at most 300 frames, stopping once the packet has touched x 100 and moved away
        // again.
        for (int i = 0; i < 300 && !(atLeftEdge && packet.getX() > 100); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Exact equality: the packet is expected to land on the edge, not merely near it.
            atLeftEdge |= packet.getX() == 100;
            assertTrue(packet.getX() >= 100);
        }
        assertTrue(atLeftEdge && packet.getX() > 100);
    }

    @Test
    public void packetStaysHiddenWhenOffOrLoggedOutAndConfigIsCachedForTwelveHours() throws Exception {
        answer(CONFIG, "{\"status\":0,\"model\":{\"showFloatPacket\":false}}");
        view.refresh();
        // The withdraw list arriving shows that refresh has run.
        waitFor(() -> WithdrawListRepository.getData().getValue() != null);
        frame();
        assertEquals(View.GONE, view.getVisibility());

        answer(CONFIG, "{\"status\":0,\"model\":{\"showFloatPacket\":true}}");
        // The in-memory config is cleared, but the test expects no second request, so a cached
        // copy still applies and the packet stays hidden.
        PullUpConfigManager.setConfig(null);
        view.refresh();
        frame();
        frame();
        assertEquals(1, requests(CONFIG));
        assertEquals(View.GONE, view.getVisibility());

        // Setting expiry 1 ms in the past forces a new fetch.
        PullUpConfigManager.getConfig().setExpiredAt(System.currentTimeMillis() - 1);
        // Logged out, the packet stays hidden even though the new config turns it on.
        AccountManager.getInstance().setLoggedIn(false);
        view.refresh();
        waitFor(() -> requests(CONFIG) == 2 && PullUpConfigManager.getConfig().isShowFloatPacket());
        frame();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void failedFetchesStillAnswerAndRewardErrorsShowATip() throws Exception {
        List<ABTestConfig> answers = new ArrayList<>();
        ConfigCallback callback = answers::add;
        // No config file exists yet, so this fetch fails.
        PullUpConfigManager.requestConfig(callback);
        PullUpConfigManager.requestConfig(callback);
        // The same callback object was passed twice, but the test expects only two answers and one
        // request; the failed fetch still answers, with expiredAt 0.
        PullUpConfigManager.requestConfig(c -> answers.add(c));
        waitFor(() -> answers.size() == 2);
        assertEquals(1, requests(CONFIG));
        assertEquals(0, answers.get(0).getExpiredAt());

        answer(CONFIG, "{\"status\":0,\"model\":{\"showFloatPacket\":true}}");
        // A nonzero award status is expected to show its msg as a toast and then bring the packet
        // back.
        answer(AWARD, "{\"status\":1,\"msg\":\"今日红包已领完\"}");
        view.refresh();
        waitFor(() -> view.floatLayout.getVisibility() == View.VISIBLE);
        tapThroughFullscreenAd();
        waitFor(() -> "今日红包已领完".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> view.floatLayout.getVisibility() == View.VISIBLE);
    }
}
