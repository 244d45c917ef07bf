/*
 * Exercises MyWebViewActivity, the web page screen started with a URL, a fromweb flag and an
 * optional page config passed as its toString text. open() builds the intent and the activity.
 * bridge() fetches the WebJsBridge registered on the WebView as DRQFQ, through which tests make
 * the calls a page script would. next() takes the next activity started on the application. Tests
 * cover the config-driven toolbar, back handling for pages opened from the web, screens opened
 * through the bridge, and logout.
 */
package vip.egret.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.web.WebJsBridge;
import app.webpage.config.PageStyleConfig;
import vip.egret.common.moneybox.MoneyBoxActivity;
import vip.egret.common.share.ShareBoardActivityV2;
import vip.qqf.component.sdk.QfqManager;
import vip.qqf.component.splash.QfqSplashActivity;
import vip.qufenqian.idiomgo.R;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {
    private static final String URL = "https://app.example/task.html";

    private MyWebViewActivity open(PageStyleConfig config, boolean fromWeb) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity.class)
                .putExtra("ext_webView_from_url", URL)
                .putExtra("fromweb", fromWeb);
        // The config extra is left out when null, which is the no-toolbar case used by the other
        // tests.
        if (config != null) {
            intent.putExtra("ext_webView_pageconfig", config.toString());
        }
        return Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
    }

    private static WebJsBridge bridge(MyWebViewActivity activity) {
        // The bridge is read back from the shadow WebView, so it is the same object a page reaches
        // under the DRQFQ name.
        return (WebJsBridge) shadowOf(activity.getWebView()).getJavascriptInterface("DRQFQ");
    }

    private static Intent next() {
        // Robolectric removes each intent it returns and gives null when none is left, so calls
        // must follow the launches one for one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pageLoadsTheUrlWithTheToolbarOfItsConfigAndTheBridge() {
        // Turning refresh off hides the refresh button, while the title and close flag fill the
        // toolbar.
        PageStyleConfig config = new PageStyleConfig().setHasRefresh(false);
        config.isPenetrable = false;
        config.title = "活动";
        config.hasClose = true;
        MyWebViewActivity activity = open(config, false);

        ShadowWebView web = shadowOf(activity.getWebView());
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("DRQFQ") instanceof WebJsBridge);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qfq_web_toolbar).getVisibility());
        assertEquals("活动", ((TextView) activity.findViewById(R.id.qfq_web_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.qfq_web_refresh).getVisibility());

        activity.findViewById(R.id.qfq_web_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnAPageFromWebRunsOnBackAndKeepsTheScreen() {
        MyWebViewActivity activity = open(null, true);
        // Without a config the page lays out under the status bar, with no toolbar.
        assertEquals(View.GONE, activity.findViewById(R.id.qfq_web_toolbar).getVisibility());

        // With fromweb true the back press does not finish the screen. Once the main looper runs,
        // it loads onBack into the page instead.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onBack();", shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageOpensTheMoneyBoxAnotherPageAndTheShareBoard() {
        WebJsBridge bridge = bridge(open(null, false));
        // Empty arguments are enough for moneybox to start MoneyBoxActivity.
        bridge.openActivity("moneybox", "");
        assertEquals(MoneyBoxActivity.class.getName(), next().getComponent().getClassName());

        // Type 0 opens another MyWebViewActivity carrying the new URL with fromweb set to true.
        bridge.openWebModuleWithType(0, "https://app.example/rule.html", "{}");
        Intent page = next();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/rule.html", page.getStringExtra("ext_webView_from_url"));
        assertTrue(page.getBooleanExtra("fromweb", false));

        // The component config is enabled before the board share, which then starts
        // ShareBoardActivityV2 with the link as SHARE_URL.
        QfqManager.getInstance().getConfig().setEnabled(true);
        bridge.share("board", "标题", "内容", "https://app.example/d", "https://app.example/a.png", "", "");
        Intent board = next();
        assertEquals(ShareBoardActivityV2.class.getName(), board.getComponent().getClassName());
        assertEquals("https://app.example/d", board.getStringExtra("SHARE_URL"));
    }

    @Test
    public void logoutStartsTheSplashAndNothingOpensOnceThePageIsGone() {
        MyWebViewActivity activity = open(null, false);
        // Logout with "1" ends in QfqSplashActivity being started.
        bridge(activity).logout("1");
        assertEquals(QfqSplashActivity.class.getName(), next().getComponent().getClassName());

        // Once the page has finished, bridge calls start nothing, so next() gives null. The null
        // data argument here must not throw either.
        activity.finish();
        bridge(activity).openActivity("moneybox", "");
        bridge(activity).openWebModuleWithType(0, "https://app.example/rule.html", null);
        assertNull(next());
    }
}
