/*
 * JUnit rule that gives one test a StubServer rooted in its own temporary folder, with the
 * "qfq.server" property pointing at it while the test runs. The folder is a plain field rather
 * than a separate rule, so before and after manage it themselves: folder first and server second
 * on start, and the reverse order on teardown.
 */
package app.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** The stand-in server on a temporary data folder as the backend of one test. */
public class PagesBackend extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = StubServer.start(folder.getRoot());
        System.setProperty("qfq.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("qfq.server");
        folder.delete();
    }

    /**
     * Writes the answer for path as path plus ".json", creating parent folders first.
     */
    public void answer(String path, String json) throws Exception {
        File file = new File(folder.getRoot(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Counts recorded requests whose path equals the argument exactly.
     */
    public long count(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /**
     * Polls up to 200 times, 20 ms apart, idling the main looper each round, then asserts the
     * condition so a timeout fails the test.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
