/*
 * Tests WeChat login from the splash's button through WXEntryActivity to account binding, against
 * a StubServer whose JSON replies are written into a temporary folder as path plus ".json". setUp
 * resets the QfqManager singleton, initialises it with auto login, enabled and app id "wx-app",
 * and records every callback result in heard, so tests assert on the order of results. The wx.auth
 * system property selects how the WeChat answer comes back; these tests use grant, cancel, deny
 * and fail. tearDown stops the server and clears both properties.
 */
package vip.qufenqian.crayfish.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import corelib.sdk.business.account.AccountManager;
import corelib.sdk.business.config.SdkConfig;
import lib.util.PrefsUtils;
import stub.server.StubServer;
import vip.qqf.component.R;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.QfqSplashActivity;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final QfqManager manager = QfqManager.getInstance();
    /**
     * Every result passed to the SDK callback, in the order it arrived.
     */
    private final List<Boolean> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(data.getRoot());
        System.setProperty("qfq.server", server.url());
        // One reply file per request path the login flow calls; the folder already exists when the
        // server starts and the files are read only when requests arrive.
        write("init", "{\"status\":0,\"model\":{\"aid\":\"a-1\"}}");
        write("binduser", "{\"status\":0,\"model\":{\"id\":\"u-1\",\"time\":\"2024-05-01 10:00:00\"},\"ext\":{\"coin\":0}}");
        write("wechat/userinfo", "{\"status\":0,\"model\":{\"openid\":\"oid-7\",\"nickname\":\"小明\",\"headimgurl\":\"\","
                + "\"unionid\":\"uid-7\",\"sex\":1,\"province\":\"广东\",\"city\":\"深圳\",\"country\":\"中国\",\"language\":\"zh_CN\"}}");
        write("share/bindwechat", "{\"status\":0,\"model\":{}}");
        // The singleton outlives individual tests, so its init result, callbacks, state and retry
        // count are reset before init.
        manager.sdkInitResult = null;
        manager.callbacks.clear();
        manager.state = 0;
        manager.retryCount = 0;
        SdkConfig config = new SdkConfig();
        config.setAutoLogin(true);
        config.setEnabled(true);
        config.setWeChatAppId("wx-app");
        manager.init(app, config);
        manager.addCallback(heard::add);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qfq.server");
        System.clearProperty("wx.auth");
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data.getRoot(), path + ".json");
        // Nested paths such as wechat/userinfo need their parent directories. Files.write replaces
        // an existing file, which is how a test swaps a reply after setUp.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Up to 250 rounds of a 20 ms sleep and a looper idle, about 5 s of real time. The final
     * assert makes a timeout fail the test.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the splash's WeChat button and lets WeChat's answer reach the app's WXEntryActivity. */
    private void tapLoginAndAnswer(QfqSplashActivity splash) {
        splash.findViewById(R.id.btn_wx_login).performClick();
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The answer must target the app's WXEntryActivity by class name. Only create() is run on
        // it, so handling the answer in onCreate is what the tests rely on.
        assertEquals("vip.qufenqian.idiomgo.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    private StubServer.Request request(String path) {
        // Returns the first recorded request with exactly this path, or null when none was made.
        return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }

    @Test
    public void grantedLoginBindsTheWechatUserAndTheSdkGoesOn() throws Exception {
        // Starting the SDK with nobody logged in yields a first callback of false and state 1
        // before any login.
        manager.startSdk(app);
        waitFor(() -> heard.size() == 1);
        assertEquals(1, manager.getState());

        System.setProperty("wx.auth", "grant");
        tapLoginAndAnswer(Robolectric.buildActivity(QfqSplashActivity.class).setup().get());
        waitFor(() -> heard.size() == 2 && AccountManager.getInstance().isLoggedIn());

        // Login success adds true after the earlier false. The assertions below trace the data:
        // the config's app id reaches wechat/userinfo, the returned openid reaches binduser and
        // share/bindwechat, and it is saved under login_wx_openid.
        assertEquals("[false, true]", heard.toString());
        assertTrue(manager.isSdkInitSuccess());
        assertEquals("wx-app", request("wechat/userinfo").params.get("appId"));
        assertTrue(request("binduser").body.contains("oid-7"));
        StubServer.Request bind = request("share/bindwechat");
        assertEquals("oid-7", bind.params.get("openId"));
        assertEquals("小明", bind.params.get("nickname"));
        assertEquals("uid-7", bind.params.get("unionId"));
        assertEquals("oid-7", PrefsUtils.getStringOrNull(app, "login_wx_openid"));
    }

    @Test
    public void cancelDenyAndFailureLogOutAndOfferTheButtonAgain() {
        QfqSplashActivity splash = Robolectric.buildActivity(QfqSplashActivity.class).setup().get();
        for (String answer : new String[]{"cancel", "deny", "fail"}) {
            // Logged in is forced to true before each answer, so the logout caused by that answer
            // is observable.
            AccountManager.getInstance().setLoggedIn(true);
            System.setProperty("wx.auth", answer);
            tapLoginAndAnswer(splash);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(answer, AccountManager.getInstance().isLoggedIn());
            assertEquals(answer, 3, manager.getState());
        }
        // Each of the three answers adds one false result. Only the last toast is checked, and no
        // request at all may reach the server.
        assertEquals("[false, false, false]", heard.toString());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void userInfoErrorFailsTheLogin() throws Exception {
        // The userinfo reply is overwritten with status 1 so the call fails; its msg becomes the
        // toast, the state ends at 3 and binduser is never requested.
        write("wechat/userinfo", "{\"status\":1,\"msg\":\"code无效\"}");
        System.setProperty("wx.auth", "grant");
        tapLoginAndAnswer(Robolectric.buildActivity(QfqSplashActivity.class).setup().get());
        waitFor(() -> heard.size() == 1);

        assertEquals("[false]", heard.toString());
        assertEquals("code无效", ShadowToast.getTextOfLatestToast());
        assertEquals(3, manager.getState());
        assertNull(request("binduser"));
    }
}
