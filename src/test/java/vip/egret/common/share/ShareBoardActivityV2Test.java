/*
 * Tests ShareBoardActivityV2, the share panel started with a SHARE_URL extra. Before each test,
 * open() sets a user nickname and points EgretConfigure at the backend with flavor idiomgo. It
 * also captures shareEvent analytics into shareEvents, clears StandInWXAPI.SENT and builds the
 * activity. Tests check the QR code request, the target selection dots, the WeChat request and the
 * clipboard. They also check the login and activation counts reported in the share event.
 */
package vip.egret.common.share;

import static app.web.PagesBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.StandInWXAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.web.PagesBackend;
import corelib.sdk.business.user.ShareManager;
import corelib.sdk.business.user.UserInfo;
import lib.event.EventBuilder;
import vip.egret.common.EgretConfigure;
import vip.qufenqian.idiomgo.R;

@RunWith(RobolectricTestRunner.class)
public class ShareBoardActivityV2Test {
    @Rule
    public PagesBackend backend = new PagesBackend();
    /**
     * A thread-safe list, because waitFor polls its size until the share event is added.
     */
    private final List<JSONObject> shareEvents = new CopyOnWriteArrayList<>();
    private ShareBoardActivityV2 activity;

    @Before
    public void open() {
        UserInfo user = new UserInfo();
        user.nickname = "小明";
        ShareManager.getInstance().setUserInfo(user);
        // The backend server URL becomes the base for requests, so the share-code and
        // share-stat-data calls reach the PagesBackend answers.
        EgretConfigure.init(RuntimeEnvironment.getApplication(), "idiom", backend.server.url(), "official", false);
        EgretConfigure.getInstance().setFlavorName("idiomgo");
        // Only events named shareEvent are kept, so the size checks count share reports alone.
        EventBuilder.setSender((name, params) -> {
            if ("shareEvent".equals(name)) {
                shareEvents.add(params);
            }
        });
        StandInWXAPI.SENT.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBoardActivityV2.class)
                .putExtra("SHARE_URL", "https://app.example/d");
        activity = Robolectric.buildActivity(ShareBoardActivityV2.class, intent).setup().get();
    }

    @Test
    public void showsTheUserLoadsTheQrCodeAndSharesThePanelToTheChosenTarget() throws Exception {
        // The stats answer of 3 registered and 2 activated comes back later in the share event as
        // login_number and activited_number.
        backend.answer("home/share-stat-data", "{'status':0,'model':{'registerCount':3,'activateCount':2}}");
        assertTrue(((TextView) activity.findViewById(R.id.desc_tv)).getText().toString().contains("小明"));
        waitFor(() -> backend.count("home/share-code") == 1);
        // The flavor name set in open() goes out as the alias query parameter of the QR code
        // request.
        assertTrue(backend.server.requests().toString().contains("alias=idiomgo"));

        View wechat = activity.findViewById(R.id.share_wechat_pnl);
        View circle = activity.findViewById(R.id.share_circle_pnl);
        // WeChat is the default target, so its dot shows first. Choosing another target moves the
        // dot and leaves the old one INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, wechat.findViewById(R.id.dot_iv).getVisibility());
        circle.performClick();
        assertEquals(View.VISIBLE, circle.findViewById(R.id.dot_iv).getVisibility());
        assertEquals(View.INVISIBLE, wechat.findViewById(R.id.dot_iv).getVisibility());

        // Sharing with the circle target chosen sends a timeline request with an image object and
        // finishes the panel.
        activity.findViewById(R.id.share_btn).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWXAPI.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertTrue(activity.isFinishing());
        waitFor(() -> shareEvents.size() == 1);
        assertEquals(3, shareEvents.get(0).getInt("login_number"));
        assertEquals(2, shareEvents.get(0).getInt("activited_number"));
    }

    @Test
    public void copyLinkPutsTheTextWithTheUrlOnTheClipboardAndAFailedStatReportsMinusOne() throws Exception {
        // Copy-link is chosen first, then the hand icon runs it. That copies text containing the
        // share URL and sends nothing to WeChat.
        activity.findViewById(R.id.share_copylink_pnl).performClick();
        activity.findViewById(R.id.hand_click_iv).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("https://app.example/d"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInWXAPI.SENT.isEmpty());
        waitFor(() -> shareEvents.size() == 1);
        // No stats answer is registered here, so the failed stats request is reported as the
        // string "-1".
        assertEquals("-1", shareEvents.get(0).getString("login_number"));
    }
}
