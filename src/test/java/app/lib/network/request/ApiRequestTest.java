/*
 * Exercises ApiRequest end to end against a StubServer that serves JSON answer files from a
 * temporary folder. Each test writes an answer, builds a request, enqueues a Recorder and then
 * polls the main looper until a finish callback is recorded, so callbacks posted to the main
 * thread actually run. The "qfq.server" property set in setUp and cleared in tearDown is what lets
 * ApiRequest.create reach the server without a base URL, while get and post are given the URL
 * directly.
 */
package app.lib.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.valvoria.detail.model.MoneyBoxDetail;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    @Before
    public void setUp() {
        // The server must be running before its URL is published, since the property holds
        // server.url().
        server = StubServer.start(folder.getRoot());
        System.setProperty("qfq.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qfq.server");
    }

    /**
     * Answers are stored as path plus ".json" under the server root; mkdirs allows nested paths
     * such as "ValvoRia/Detail".
     */
    private void answer(String path, String json) throws Exception {
        File file = new File(folder.getRoot(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Calls reaching the callback, in order: "success:<model>", "error:<msg>", "finish:<bool>". */
    private static class Recorder<T> extends ApiRequest.Callback<T> {
        /**
         * Entries are kept in callback order; onSuccess records only "success" and keeps the
         * delivered object in model.
         */
        final List<Object> calls = new ArrayList<>();
        T model;

        Recorder(Class<T> cls) {
            super(cls);
        }

        @Override
        public void onSuccess(T model) {
            // Asserts that the success result is delivered on the main looper thread, not on the
            // thread doing the request.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            this.model = model;
            calls.add("success");
        }

        @Override
        public void onError(String msg) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            calls.add("error:" + msg);
        }

        @Override
        public void onFinish(boolean success) {
            // onFinish has no thread check; its entry is what await watches for.
            calls.add("finish:" + success);
        }

        Recorder<T> await() throws InterruptedException {
            // Polls at most 200 times with 20 ms sleeps, about four seconds, and stops early once
            // either finish entry appears; on timeout it still returns and leaves the list
            // assertions to fail.
            for (int i = 0; i < 200 && !calls.contains("finish:true") && !calls.contains("finish:false"); i++) {
                // Idling runs whatever the request posted to the main looper; without it no
                // callback would be recorded.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return this;
        }
    }

    @Test
    public void statusZeroDeliversParsedModelAndSendsParams() throws Exception {
        // Status 0 is the success case; the checks below read valvoRia as coins and isCanAward as
        // canAward, so the parser maps these JSON names onto those fields.
        answer("ValvoRia/Detail", "{\"status\":0,\"msg\":\"\",\"model\":{\"valvoRia\":88,\"isCanAward\":true},\"ext\":{}}");
        Recorder<MoneyBoxDetail> cb = new Recorder<>(MoneyBoxDetail.class);
        // The int param 3 reaches the server as the string "3".
        ApiRequest.create(RuntimeEnvironment.getApplication(), "ValvoRia/Detail").addParam("day", 3).enqueue(cb);

        assertEquals(List.of("success", "finish:true"), cb.await().calls);
        assertEquals(88, cb.model.coins);
        assertTrue(cb.model.canAward);
        StubServer.Request sent = server.requests().get(0);
        assertEquals("POST", sent.method);
        assertEquals("ValvoRia/Detail", sent.path);
        assertEquals("3", sent.params.get("day"));
    }

    @Test
    public void getSendsParamsInQueryAndJsonObjectModelIsPassedOn() throws Exception {
        answer("home/share-stat-data", "{\"status\":0,\"model\":{\"registerCount\":5}}");
        Recorder<JSONObject> cb = new Recorder<>(JSONObject.class);
        // get puts params in the query string instead of the body, which gives exactly "id=m1".
        ApiRequest.get(server.url(), "home/share-stat-data").addParam("id", "m1").enqueue(cb);

        assertEquals(List.of("success", "finish:true"), cb.await().calls);
        // With JSONObject as the target type the model object is passed on as JSON, so fields are
        // read with optInt.
        assertEquals(5, cb.model.optInt("registerCount"));
        assertEquals("GET", server.requests().get(0).method);
        assertEquals("id=m1", server.requests().get(0).query);
    }

    @Test
    public void nonZeroStatusGivesServerMessage() throws Exception {
        // A non-zero status is an error, and the msg text is handed to onError unchanged.
        answer("share/bindwechat", "{\"status\":1,\"msg\":\"该微信号已绑定，无需重复绑定\",\"model\":null}");
        Recorder<JSONObject> cb = new Recorder<>(JSONObject.class);
        ApiRequest.post(server.url(), "share/bindwechat").enqueue(cb);

        assertEquals(List.of("error:该微信号已绑定，无需重复绑定", "finish:false"), cb.await().calls);
        // model stays null because onSuccess never ran.
        assertNull(cb.model);
    }

    @Test
    public void missingAnswerAndServerDownReachOnError() throws Exception {
        Recorder<JSONObject> missing = new Recorder<>(JSONObject.class);
        // No answer file exists for this path, yet the request must still end with exactly one
        // error followed by finish(false).
        ApiRequest.post(server.url(), "no/such/path").enqueue(missing);
        assertEquals(2, missing.await().calls.size());
        assertTrue(missing.calls.get(0).toString().startsWith("error:"));
        assertEquals("finish:false", missing.calls.get(1));

        // The URL is kept before stopping so the second request targets an address where nothing
        // listens.
        String url = server.url();
        server.stop();
        Recorder<JSONObject> down = new Recorder<>(JSONObject.class);
        ApiRequest.post(url, "ValvoRia/Detail").enqueue(down);
        assertEquals(2, down.await().calls.size());
        assertNotNull(down.calls.get(0));
        assertTrue(down.calls.get(0).toString().startsWith("error:"));
        assertFalse(down.calls.contains("success"));
    }
}
