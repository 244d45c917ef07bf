/*
 * Robolectric test that runs the SDK start against a StubServer, which answers with init.json from
 * a temporary folder; the qfq.server property points the SDK at it. It then starts analytics and
 * waits for the SaveSensorsProperties request. Events are sent with EventBuilder and read back
 * from SensorsDataAPI's in-memory list. It checks super properties from the init answer, fixed app
 * properties, the install event, the visit throttle, the event date read at send time, and that
 * the distinct id reached the server.
 */
package app.ads.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import corelib.sdk.business.config.SdkConfig;
import lib.event.EventBuilder;
import stub.server.StubServer;
import vip.qqf.component.sdk.QfqManager;

@RunWith(RobolectricTestRunner.class)
public class SensorsAnalyticsTest {

    /**
     * Started in the test; tearDown stops it and clears qfq.server so the property does not carry
     * over to later tests.
     */
    StubServer server;

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qfq.server");
    }

    /**
     * Recorded events whose "event" field equals name, in send order.
     */
    List<JSONObject> events(String name) {
        return SensorsDataAPI.sharedInstance().events.stream()
                .filter(e -> name.equals(e.optString("event"))).collect(Collectors.toList());
    }

    @Test
    public void eventsReachAnalyticsWithSuperAndDynamicProperties() throws Exception {
        File dir = Files.createTempDirectory("sensors").toFile();
        // The init answer: status 0 and a model whose aid and ab_test_groups are expected back as
        // event properties.
        Files.write(new File(dir, "init.json").toPath(), ("{\"status\":0,\"model\":{\"aid\":\"a-7\","
                + "\"ab_test_groups\":\"g2\",\"platform_str\":\"csj\",\"template\":{}}}").getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(dir);
        System.setProperty("qfq.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // The events list belongs to a shared instance, so events from earlier tests are removed
        // first.
        SensorsDataAPI.sharedInstance().events.clear();

        QfqManager.getInstance().init(app, new SdkConfig());
        // Clears any init result left in the shared singleton before startSdk runs.
        QfqManager.getInstance().sdkInitResult = null;
        QfqManager.getInstance().startSdk(app);
        SensorsHelper.initSensors(app, new SAConfigOptions());
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // posted callbacks run. It stops once the server has seen SaveSensorsProperties and does
        // not fail on timeout; the checks below would fail instead.
        for (int i = 0; i < 250 && server.requests().stream().noneMatch(r -> r.path.equals("SaveSensorsProperties")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBuilder.create("withdraw").put("amount", 3).send();

        // The first withdraw event carries its own amount, the init values, and the fixed channel,
        // package and qfq_cv properties.
        JSONObject props = events("withdraw").get(0).getJSONObject("properties");
        assertEquals(3, props.getInt("amount"));
        assertEquals("a-7", props.getString("aid"));
        assertEquals("g2", props.getString("ab_test_groups"));
        assertEquals("official", props.getString("channel_id"));
        assertEquals(app.getPackageName(), props.getString("app_package"));
        assertEquals("1.0.0", props.getString("qfq_cv"));
        // The install event reports the same channel as DownloadChannel.
        assertEquals("official", events("$AppInstall").get(0).getJSONObject("properties").getString("DownloadChannel"));
        // the visit time is kept in MMKV: a second visit within six hours is not reported
        SensorsHelper.onAppVisit();
        assertEquals(1, events("appProcessVisitor").size());
        // the event date is read when an event is sent, not when analytics started
        SensorsHelper.dateFormat = new SimpleDateFormat("'next day'");
        EventBuilder.create("withdraw").send();
        // Reset right after the send so later events are not stamped with the fixed text.
        SensorsHelper.dateFormat = null;
        // Index 1 is the second withdraw, sent while the fixed format was set.
        assertEquals("next day", events("withdraw").get(1).getJSONObject("properties").getString("event_date"));
        String distinctId = SensorsDataAPI.sharedInstance().getDistinctId();
        // The distinct id must appear in the body of some SaveSensorsProperties request.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("SaveSensorsProperties") && r.body.contains(distinctId)));
    }
}
