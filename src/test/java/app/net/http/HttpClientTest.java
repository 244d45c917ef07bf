/*
 * Checks HttpClient.send, the path for the page's HTTP requests, against a StubServer serving
 * files from a temporary folder. The send helper turns the callback into a CompletableFuture and
 * blocks up to ten seconds without idling the main looper, so the tests pass only when the
 * callback is delivered without waiting on that looper.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;
import vip.egret.common.storage.EgretRequest;
import vip.egret.common.storage.EgretResponse;

/** The page's HTTP requests (JS httpRequest): body as JSON, the common params added, failures delivered. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static EgretResponse send(EgretRequest request) throws Exception {
        CompletableFuture<EgretResponse> result = new CompletableFuture<>();
        HttpClient.getInstance().send(request, result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void postSendsJsonBodyAndVersionParamAndDeliversAnswer() throws Exception {
        // The file name equals the request path exactly, with no extension added.
        Files.write(new File(folder.getRoot(), "game-api").toPath(), "{\"ok\":1}".getBytes());
        StubServer server = StubServer.start(folder.getRoot());
        try {
            // The URL already carries the query a=1, which must survive next to the added version
            // param.
            EgretResponse response = send(new EgretRequest.Builder().url(server.url() + "game-api?a=1").method("POST")
                    .headers(Collections.singletonMap("X-Game", "idiom")).body(Collections.singletonMap("level", 3)).build());

            assertTrue(response.isSuccess());
            assertEquals(200, response.getStatusCode());
            assertEquals("{\"ok\":1}", response.getBody());
            StubServer.Request sent = server.requests().get(0);
            assertEquals("POST", sent.method);
            // The body map is serialized as JSON text, not as form fields.
            assertEquals("{\"level\":3}", sent.body);
            assertEquals("1", sent.params.get("a"));
            assertEquals("1.0.0", sent.params.get("version"));

            // No method is set on the builder, and the request goes out as GET.
            EgretResponse get = send(new EgretRequest.Builder().url(server.url() + "missing").build());
            // isSuccess stays true for a 404: it reports that a response arrived, with the HTTP
            // code available from getStatusCode.
            assertTrue(get.isSuccess());
            assertEquals(404, get.getStatusCode());
            assertEquals("GET", server.requests().get(1).method);
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerDeliversFailureWithMessage() throws Exception {
        StubServer server = StubServer.start(folder.getRoot());
        String url = server.url();
        // Stopped before sending, so the connection fails and the response carries isSuccess false
        // plus a message.
        server.stop();
        EgretResponse response = send(new EgretRequest.Builder().url(url + "game-api").build());
        assertFalse(response.isSuccess());
        assertNotNull(response.getMessage());
    }
}
