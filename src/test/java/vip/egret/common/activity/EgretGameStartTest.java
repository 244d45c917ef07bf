/*
 * Drives MainEgretGameActivity through game startup against a StubServer serving a "promotion"
 * folder: a resource.json manifest, the scripts it lists and a zip of resources. The activity's
 * download manager reads the manifest, fetches files and checks them by MD5, unzips the resource
 * bundle and then starts the native player held by EgretGameManager. Tests launch through launch
 * or startGame, wait with waitFor while idling the main looper, and compare the paths the server
 * received. Static singletons are reset in setUp so state from one test does not leak into the
 * next.
 */
package vip.egret.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.bridge.location.EgretGameManager;
import app.download.task.DownloadManager;
import stub.server.StubServer;
import vip.egret.common.EgretConfigure;
import vip.egret.common.event.JsResponseEvent;
import vip.egret.common.event.ShowAdvertViewEvent;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.QfqSplashActivity;
import vip.qufenqian.crayfish.function.egret.MainEgretGameActivity;

@RunWith(RobolectricTestRunner.class)
public class EgretGameStartTest {

    /**
     * main.js content that matches the manifest; tests serve "broken" instead to force a hash
     * mismatch and restore this afterwards.
     */
    private static final String MAIN_JS = "var game = 1;";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private File data;
    /**
     * Every launched controller is kept so tearDown can destroy it even when a test fails midway.
     */
    private final List<ActivityController<MainEgretGameActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        data = folder.newFolder("data");
        server = StubServer.start(data);
        System.setProperty("qfq.server", server.url());
        // These statics would otherwise keep configuration, download state and cache location from
        // an earlier test.
        EgretConfigure.instance = null;
        DownloadManager.instance = null;
        DownloadManager.cacheDir = null;
        QfqManager.getInstance().sdkInitResult = null;

        byte[] a = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
        byte[] b = "png".getBytes(StandardCharsets.UTF_8);
        // write creates the empty file and its parent folders; the stream then replaces its
        // content with the real archive.
        File zip = write("promotion/resource.zip", new byte[0]);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("resource/a.json"));
            out.write(a);
            out.putNextEntry(new ZipEntry("resource/img/b.png"));
            out.write(b);
        }
        // The expected resourceChecksum hash is not the zip's own MD5: it is the MD5 of the two
        // entry MD5s, sorted and concatenated, so the check covers the unpacked contents.
        List<String> hashes = Arrays.asList(md5(a), md5(b));
        // Sorting makes the expected value independent of entry order; a null comparator sorts
        // Strings in natural order.
        hashes.sort(null);
        // Each detail call also writes its file, so after setUp every path in the manifest is
        // served.
        write("promotion/resource.json", ("{\"gameVersion\":\"1\",\"resourceChecksum\":"
                + detail("/resource.zip", Files.readAllBytes(zip.toPath()), md5((hashes.get(0) + hashes.get(1)).getBytes()))
                + ",\"scriptChecksums\":[" + detail("/index.html", "<html></html>".getBytes(), null) + ","
                + detail("/js/main.js", MAIN_JS.getBytes(), null) + "]}").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        for (ActivityController<MainEgretGameActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void firstStartDownloadsUnzipsAndStartsGameSecondStartDownloadsNothing() throws Exception {
        MainEgretGameActivity activity = startGame();
        // 512 is the state the test requires after a complete download.
        assertEquals(512, activity.downloadManager.getState());
        assertEquals(100, activity.progressBar.getProgress());
        // Sorted paths since request 0: the first start fetches the manifest and all three listed
        // files.
        assertEquals(Arrays.asList("promotion/index.html", "promotion/js/main.js", "promotion/resource.json",
                "promotion/resource.zip"), paths(0));
        File cache = activity.downloadManager.getCacheDir();
        assertTrue(new File(cache, "resource/img/b.png").isFile());
        // The archive is removed after extraction, while its entries stay under the cache folder.
        assertFalse(new File(cache, "resource.zip").exists());
        EgretNativeAndroid player = EgretGameManager.getInstance().nativePlayer;
        assertEquals(server.url() + "promotion/index.html", player.url);
        // The player's page URL is the served index.html, and it preloads from the download
        // manager's root path.
        assertEquals(activity.downloadManager.getRootPath(), player.config.preloadPath);
        assertEquals(player.getRootFrameLayout(), activity.gameContainer.getChildAt(0));
        assertEquals(QfqSplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The first screen is destroyed before starting again, so the second start is a fresh
        // activity over the same cache.
        controllers.remove(0).pause().stop().destroy();
        int before = server.requests().size();
        startGame();
        // Cached files whose hashes still match are not fetched again; only the manifest is
        // reread.
        assertEquals(Arrays.asList("promotion/resource.json"), paths(before));
    }

    @Test
    public void wrongHashFailsWith1025AndRetryFetchesOnlyThatFile() throws Exception {
        // Overwrites main.js so its MD5 no longer matches the manifest entry written in setUp.
        write("promotion/js/main.js", "broken".getBytes());
        MainEgretGameActivity activity = launch();
        waitFor(() -> activity.retryButton.getVisibility() == View.VISIBLE);
        // A hash mismatch leaves state 1025 and the player never receives a URL.
        assertEquals(1025, activity.downloadManager.getState());
        assertNull(EgretGameManager.getInstance().nativePlayer.url);

        write("promotion/js/main.js", MAIN_JS.getBytes());
        int before = server.requests().size();
        // Retry refetches only the failed file, after which the game starts.
        activity.retryButton.performClick();
        waitFor(() -> EgretGameManager.getInstance().isGameInitialized());
        assertEquals(Arrays.asList("promotion/js/main.js"), paths(before));
    }

    @Test
    public void aFailedDownloadIsCheckedAgainOnARecreatedScreen() throws Exception {
        write("promotion/js/main.js", "broken".getBytes());
        MainEgretGameActivity activity = launch();
        waitFor(() -> activity.retryButton.getVisibility() == View.VISIBLE);

        write("promotion/js/main.js", MAIN_JS.getBytes());
        int before = server.requests().size();
        // Recreating the activity rereads the manifest and again fetches just the file that
        // failed, not the ones already verified.
        controllers.get(0).recreate();
        waitFor(() -> EgretGameManager.getInstance().isGameInitialized());
        assertEquals(Arrays.asList("promotion/js/main.js", "promotion/resource.json"), paths(before));
    }

    @Test
    public void serverDownGives513() throws Exception {
        // Nothing listens on the URL, so even the manifest request fails and the state becomes
        // 513.
        server.stop();
        MainEgretGameActivity activity = launch();
        waitFor(() -> activity.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(513, activity.downloadManager.getState());
        assertFalse(EgretGameManager.getInstance().isGameInitialized());
    }

    @Test
    public void gameEventsReachTheScreen() throws Exception {
        MainEgretGameActivity activity = startGame();
        EgretNativeAndroid player = EgretGameManager.getInstance().nativePlayer;
        // onLoadGameFinished from JS hides the loading layout, but only once the main looper runs.
        fromGame(player, "onLoadGameFinished", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());

        // Checked without idling, so the event reaches the player during post; arg1 carries the
        // JSON as an escaped string.
        EventBus.getDefault().post(new JsResponseEvent("httpRequest", "{\"ok\":1}"));
        assertTrue(lastToGame(player).contains("\"funName\":\"httpRequest\""));
        assertTrue(lastToGame(player).contains("\"arg1\":\"{\\\"ok\\\":1}\""));

        // The second constructor value becomes the advert container's top margin, while the
        // boolean form hides the container.
        EventBus.getDefault().post(new ShowAdvertViewEvent(0, 120, 0, "game_banner"));
        assertEquals(120, ((ViewGroup.MarginLayoutParams) activity.advertContainer.getLayoutParams()).topMargin);
        EventBus.getDefault().post(new ShowAdvertViewEvent(true));
        assertEquals(View.GONE, activity.advertContainer.getVisibility());

        // Back press is forwarded to JS; JS answering "1" finishes the activity while "0" keeps it
        // open.
        activity.onBackPressed();
        assertTrue(lastToGame(player).contains("\"funName\":\"onKeyBackPress\""));
        fromGame(player, "onKeyBackPress", "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        fromGame(player, "onKeyBackPress", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private MainEgretGameActivity launch() {
        // setup drives the activity through create, start and resume; the controller is stored for
        // teardown.
        ActivityController<MainEgretGameActivity> controller = Robolectric.buildActivity(MainEgretGameActivity.class).setup();
        controllers.add(controller);
        return controller.get();
    }

    private MainEgretGameActivity startGame() throws Exception {
        MainEgretGameActivity activity = launch();
        waitFor(() -> EgretGameManager.getInstance().isGameInitialized());
        return activity;
    }

    private void fromGame(EgretNativeAndroid player, String method, String arg) throws Exception {
        // Builds what game JS sends: namespace QFQ2019, the method name, a fixed funId and arg1
        // only when given. arg is spliced in without escaping, so it must not contain quotes.
        String json = "{\"nameSpace\":\"QFQ2019\",\"funName\":\"" + method + "\",\"funId\":\"1\""
                + (arg == null ? "" : ",\"arg1\":\"" + arg + "\"") + "}";
        // The payload is Base64-encoded and handed to the callback registered under
        // "qfqSendToNative".
        player.externalInterfaces.get("qfqSendToNative").callback(Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
    }

    private static String lastToGame(EgretNativeAndroid player) {
        // Each entry in sent pairs a JS function name with a Base64 payload; only the newest entry
        // is checked.
        String[] last = player.sent.get(player.sent.size() - 1);
        assertEquals("qfqPassiveSendToJS", last[0]);
        return new String(Base64.decode(last[1], Base64.DEFAULT));
    }

    private List<String> paths(int from) {
        List<String> paths = new ArrayList<>();
        // Collects paths of requests from index from onward, sorted so comparisons do not depend
        // on fetch order.
        for (StubServer.Request request : server.requests().subList(from, server.requests().size())) {
            paths.add(request.path);
        }
        paths.sort(null);
        return paths;
    }

    /**
     * Writes the file under promotion and returns its manifest entry with url, path, hash and
     * size. A null hash means the file's own MD5; the zip passes its computed content hash
     * instead.
     */
    private String detail(String path, byte[] bytes, String hash) throws Exception {
        write("promotion" + path, bytes);
        return "{\"url\":\"" + server.url() + "promotion" + path + "\",\"path\":\"" + path + "\",\"hash\":\""
                + (hash == null ? md5(bytes) : hash) + "\",\"size\":" + bytes.length + "}";
    }

    private File write(String path, byte[] bytes) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    static String md5(byte[] bytes) throws Exception {
        // Lowercase hex MD5, the same form the manifest values use.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Uses a 15-second deadline and fails with "timed out"; each round sleeps before idling so
        // background work has time to post.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
