/*
 * Checks WeChat binding and sharing through the web page bridge against a StubServer serving
 * answer files from a temporary folder, such as share/bindwechat.json for the share/bindwechat
 * request. setUp writes the userinfo and bind answers and points qfq.server at the server. It also
 * sets the WeChat app id, clears sent WeChat requests, marks the account unbound and opens a page
 * with its DRQFQ bridge. A bind goes from bridge.bindWechat through the started WeChat intent to
 * WXEntryActivity, and the outcome reaches the page as a bindWechatResult script. tearDown stops
 * the server and clears both system properties.
 */
package vip.egret.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.ads.stats.AdManager;
import app.web.WebJsBridge;
import corelib.sdk.business.account.AccountManager;
import corelib.sdk.business.config.SdkConfig;
import stub.server.StubServer;
import vip.qqf.component.sdk.QfqManager;
import vip.qufenqian.crayfish.wxapi.WechatLoginTest;
import vip.qufenqian.crayfish.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class WechatBindAndShareTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MyWebViewActivity page;
    private WebJsBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(data.getRoot());
        // The property holds the server base URL. tearDown clears it again along with
        // wx.installed, which one test sets.
        System.setProperty("qfq.server", server.url());
        write("wechat/userinfo.json", "{\"status\":0,\"model\":{\"openid\":\"oid-9\",\"nickname\":\"阿花\"}}");
        write("share/bindwechat.json", "{\"status\":0,\"model\":{}}");
        SdkConfig config = new SdkConfig();
        config.setWeChatAppId("wx-app");
        QfqManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        StandInWXAPI.SENT.clear();
        // Each test starts unbound; after a successful bind the account reports logged in.
        AccountManager.getInstance().setBound(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity.class)
                .putExtra("ext_webView_from_url", "https://app.example/task.html");
        page = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
        bridge = (WebJsBridge) shadowOf(page.getWebView()).getJavascriptInterface("DRQFQ");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qfq.server");
        System.clearProperty("wx.installed");
    }

    private void write(String path, String content) throws Exception {
        // Parent folders are created first because the paths name a subfolder of the root.
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }


    private String lastScript() {
        // Scripts reach the page as loaded javascript: URLs, so the last loaded URL is the last
        // script sent.
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    /**
     * bindWechat starts an activity whose intent carries the WeChat answer. Building
     * WXEntryActivity from that intent and only creating it makes it handle the answer.
     */
    private void bindThroughWechat() {
        bridge.bindWechat();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    @Test
    public void pageBindWechatEndsInBindWechatResultAndTheTip() throws Exception {
        bindThroughWechat();
        WechatLoginTest.waitFor(() -> "javascript:bindWechatResult(1)".equals(lastScript()));

        assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // The bind request carries the openid and nickname from the userinfo answer as its openId
        // and nickname parameters.
        StubServer.Request bind = server.requests().stream()
                .filter(r -> r.path.equals("share/bindwechat")).findFirst().get();
        assertEquals("oid-9", bind.params.get("openId"));
        assertEquals("阿花", bind.params.get("nickname"));
    }

    @Test
    public void bindWithoutOpenIdWechatOrAppIdAnswersZero() throws Exception {
        // A userinfo answer without openid makes the bind end with result 0 and the failure toast.
        write("wechat/userinfo.json", "{\"status\":0,\"model\":{\"nickname\":\"阿花\"}}");
        bindThroughWechat();
        WechatLoginTest.waitFor(() -> "javascript:bindWechatResult(0)".equals(lastScript()));
        assertEquals("微信绑定失败", ShadowToast.getTextOfLatestToast());

        // Loading about:blank resets lastScript, so the next check proves a fresh
        // bindWechatResult(0) was sent.
        page.getWebView().loadUrl("about:blank");
        // With wx.installed false, bindWechat answers 0 at once, so only idling the main looper is
        // needed.
        System.setProperty("wx.installed", "false");
        bridge.bindWechat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:bindWechatResult(0)", lastScript());

        page.getWebView().loadUrl("about:blank");
        // An empty app id gives result 0 and the customer service toast. SENT still holds only the
        // one request from the first bind, so neither failing case sent anything.
        QfqManager.getInstance().getConfig().setWeChatAppId("");
        bridge.bindWechat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:bindWechatResult(0)", lastScript());
        assertEquals("请联系客服绑定微信APPId", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandInWXAPI.SENT.size());
    }

    @Test
    public void pageShareCarriesTheThumbnailAndTheGameOpensAMiniProgram() throws Exception {
        // A 300 by 200 PNG served by the stub server becomes the share thumbnail, which fills
        // thumbData.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", data.newFile("logo.png"));
        bridge.share("wechat", "成语大师", "来领红包", "https://app.example/d", server.url() + "logo.png", "", "");
        WechatLoginTest.waitFor(() -> !StandInWXAPI.SENT.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.SENT.get(0);
        // The wechat target sends to the chat session scene, with the description and the link
        // held in a webpage object.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("来领红包", req.message.description);
        assertEquals("https://app.example/d", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);

        QfqManager.initWeChat(RuntimeEnvironment.getApplication());
        AdManager.openMiniProgram("gh_origin", "pages/index?from=game");
        // The mini program launch is the second request sent, and it keeps the user name and path
        // unchanged.
        WXLaunchMiniProgram.Req launch = (WXLaunchMiniProgram.Req) StandInWXAPI.SENT.get(1);
        assertEquals("gh_origin", launch.userName);
        assertEquals("pages/index?from=game", launch.path);
    }
}
