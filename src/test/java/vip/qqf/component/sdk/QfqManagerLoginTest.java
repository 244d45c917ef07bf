/*
 * Robolectric tests drive QfqManager's start-up, login, logout and bind flows against a stub HTTP
 * server, which answers each request path from a JSON file in a temporary folder. Each test writes
 * the answers it needs and then starts the SDK. Every boolean the manager reports to the test's
 * callback is collected in one list, so a test can check both the order and the number of results.
 * QfqManager is a singleton, so setUp resets its result, callback queue, state and retry count,
 * and clears the logged-in flag, before each test. waitFor keeps idling the main looper while it
 * polls, because tasks posted there run only when the test idles it.
 */
package vip.qqf.component.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adlib.sdk.core.api.AdHelper;
import corelib.sdk.business.account.AccountManager;
import corelib.sdk.business.config.SdkConfig;
import corelib.sdk.business.user.ShareManager;
import lib.util.PrefsUtils;
import stub.server.StubServer;
import vip.qqf.common.QfqBaseInitializer;
import vip.qqf.component.splash.QfqSplashActivity;

@RunWith(RobolectricTestRunner.class)
public class QfqManagerLoginTest {

    /**
     * The init reply has status 0 and a template app id; the first test reads that id back through
     * getWeChatAppId.
     */
    static final String INIT = "{\"status\":0,\"model\":{\"aid\":\"a-7\",\"template\":{\"weChatAppID\":\"wx-tpl\"}}}";
    /**
     * The bind reply carries user id u-42 and ext coin 88; the tests expect both in the login
     * API's current user info, and the id as the base config subtitle.
     */
    static final String BIND = "{\"status\":0,\"model\":{\"id\":\"u-42\",\"time\":\"2024-05-01 10:00:00\",\"nickname\":\"login\"},\"ext\":{\"coin\":88}}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    StubServer server;
    Application app;
    /**
     * This is the shared singleton, so the same instance carries over between tests, which is why
     * setUp clears its fields.
     */
    QfqManager manager = QfqManager.getInstance();
    /**
     * Results in arrival order; tests compare its toString, for example "[true, true]".
     */
    final List<Boolean> heard = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start(data.getRoot());
        // The property must point at this run's server before the manager sends any request.
        System.setProperty("qfq.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // A null result means no attempt has finished yet, so a stored true or false from an
        // earlier test cannot be replayed to new callbacks.
        manager.sdkInitResult = null;
        manager.callbacks.clear();
        manager.state = 0;
        manager.retryCount = 0;
        AccountManager.getInstance().setLoggedIn(false);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qfq.server");
    }

    void write(String path, String json) throws Exception {
        // A path such as "v1/getuser" maps to v1/getuser.json under the folder; mkdirs creates the
        // v1 directory for nested paths.
        File file = new File(data.getRoot(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The callback is added after init but before startSdk, so it is already queued when the first
     * result arrives.
     */
    void start(boolean autoLogin) {
        SdkConfig config = new SdkConfig();
        config.setAutoLogin(autoLogin);
        manager.init(app, config);
        manager.addCallback(heard::add);
        manager.startSdk(app);
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep, about 5 seconds; if the condition is still false,
        // the assertion below fails the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    long requests(String path) {
        // Counts requests by exact path, so "binduser" does not match "share/bindwechat".
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void startLogsInWithCachedOpenIdAndFetchesUser() throws Exception {
        write("init", INIT);
        write("binduser", BIND);
        write("v1/getuser", "{\"status\":0,\"model\":{\"nickname\":\"getuser-nick\",\"bound\":true}}");
        // The cached open id is expected in the bind request body, as checked below.
        PrefsUtils.putString(app, "login_wx_openid", "oid-1");
        start(true);
        // Waits for the getuser nickname to replace the "login" nickname from the bind reply,
        // which shows the follow-up fetch has been applied.
        waitFor(() -> requests("v1/getuser") > 0 && ShareManager.getInstance().getUserInfo() != null
                && "getuser-nick".equals(ShareManager.getInstance().getUserInfo().nickname));

        assertTrue(manager.isSdkInitSuccess());
        assertEquals("[true]", heard.toString());
        assertEquals("u-42", AdHelper.getLoginApi().getCurrentUserInfo().getId());
        assertEquals(88, AdHelper.getLoginApi().getCurrentUserInfo().getCoin());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("binduser") && r.body.contains("oid-1")));
        assertEquals("wx-tpl", manager.getWeChatAppId(app));
        assertNotNull(AdHelper.getLoginApi().getMiniProgramLauncher());
        assertEquals("u-42", QfqBaseInitializer.config.subtitle);
        // a callback added after success hears the stored result at once and is not kept
        manager.addCallback(heard::add);
        assertEquals("[true, true]", heard.toString());
        assertTrue(manager.callbacks.isEmpty());
    }

    @Test
    public void userWithoutExtOrTimeStillLogsIn() throws Exception {
        write("init", INIT);
        // With autoLogin off and no cached open id, the test still expects a bind request, and a
        // model that holds only an id is enough to log in.
        write("binduser", "{\"status\":0,\"model\":{\"id\":\"u-7\"}}");
        start(false);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[true]", heard.toString());
        assertEquals("u-7", AdHelper.getLoginApi().getCurrentUserInfo().getId());
    }

    @Test
    public void loginRefusedByServerReportsFalse() throws Exception {
        write("init", INIT);
        // A nonzero status counts as a refusal whatever the message.
        write("binduser", "{\"status\":1,\"msg\":\"用户不存在\"}");
        start(false);
        waitFor(() -> !heard.isEmpty());

        assertEquals("[false]", heard.toString());
        assertFalse(manager.isSdkInitSuccess());
        assertEquals(Boolean.FALSE, manager.sdkInitResult);
        assertFalse(manager.isInProgress());
        // after a failure the callback stays queued for the next attempt
        assertEquals(1, manager.callbacks.size());
    }

    @Test
    public void initErrorAndMissingOpenIdReportFalse() throws Exception {
        // No init file exists yet, so the first attempt reports false and no bind request is sent.
        start(false);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[false]", heard.toString());
        assertEquals(0, requests("binduser"));

        write("init", INIT);
        // Second round: init now answers, but autoLogin is on and no open id is cached, so the
        // test expects false again, state 1 and still no bind request.
        manager.getConfig().setAutoLogin(true);
        manager.startSdk(app);
        // Two results arrive through one callback because a failed attempt leaves the callback
        // queued for the next round.
        waitFor(() -> heard.size() == 2);
        assertEquals("[false, false]", heard.toString());
        assertEquals(1, manager.getState());
        assertEquals(0, requests("binduser"));
    }

    @Test
    public void requestPermissionsRestartsInitOnlyOnce() throws Exception {
        write("init", INIT);
        start(false);
        waitFor(() -> heard.size() == 1);
        // Clearing the flag lets requestPermissions run again; the two calls are expected to cause
        // only one more init request, for two in all.
        manager.permissionRequested = false;

        manager.requestPermissions(app);
        manager.requestPermissions(app);
        waitFor(() -> heard.size() == 2);
        assertEquals(2, requests("init"));
        // The stored flag records that permissions were asked once.
        assertTrue(PrefsUtils.getBoolean(app, "hasRequestPermission", false));
    }

    @Test
    public void logoutClearsLoginAndOpensSplash() {
        PrefsUtils.putString(app, "login_wx_openid", "oid-1");
        // Fakes a logged-in state without any network traffic.
        manager.sdkInitResult = true;
        manager.retryCount = 1;

        manager.logout(app, true);

        // The open id is overwritten with an empty string rather than removed.
        assertEquals("", PrefsUtils.getStringOrNull(app, "login_wx_openid"));
        assertTrue(PrefsUtils.getBoolean(app, "logout_close_account", false));
        assertFalse(manager.isSdkInitSuccess());
        assertEquals(0, manager.retryCount);
        // Robolectric records activities started from the application context on its shadow;
        // logout is expected to open the splash activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(QfqSplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bindWeChatTreatsAlreadyBoundAsSuccessAndRetriesOnceOnError() throws Exception {
        // Only init is called, with no startSdk; bindWeChatInfo reads the profile from the
        // login_wx_info_detail preference set next.
        manager.init(app, new SdkConfig());
        PrefsUtils.putString(app, "login_wx_info_detail", "{\"openid\":\"oid-1\",\"nickname\":\"wx\"}");
        // A status 1 reply whose message the manager treats as already bound still counts as
        // success.
        write("share/bindwechat", "{\"status\":1,\"msg\":\"该微信号已绑定，无需重复绑定\"}");
        manager.bindWeChatInfo(app);
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        assertTrue(PrefsUtils.getBoolean(app, "login_wx_info_detail_bind_success", false));
        // a later login with the profile bound before stays logged in and sends nothing
        manager.bindWeChatInfo(app);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(1, requests("share/bindwechat"));

        // Clearing the success flag forces a new bind attempt on the next call.
        PrefsUtils.putBoolean(app, "login_wx_info_detail_bind_success", false);
        write("share/bindwechat", "{\"status\":1,\"msg\":\"绑定失败\"}");
        manager.bindWeChatInfo(app);
        waitFor(() -> !AccountManager.getInstance().isLoggedIn());
        // Three in all: the earlier one, then the failing attempt and its single retry.
        assertEquals(3, requests("share/bindwechat"));
        // The server's msg text is shown to the user as a toast.
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
    }
}
