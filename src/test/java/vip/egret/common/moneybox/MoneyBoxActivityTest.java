/*
 * Drives MoneyBoxActivity under Robolectric against a PagesBackend rule that answers the detail
 * and award endpoints, and checks the countdown, the claim button and the award flow. Each test
 * queues any award answer first, then open() answers the detail endpoint, builds the activity and
 * waits for the balance. claim() idles the main looper and clicks the claim panel. Results are
 * read from label texts, toasts and backend.count of award requests.
 */
package vip.egret.common.moneybox;

import static app.web.PagesBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.model.QfqAdConfig;
import app.bridge.location.EgretGameManager;
import app.web.PagesBackend;
import lib.util.JsonUtils;
import vip.qufenqian.idiomgo.R;

@RunWith(RobolectricTestRunner.class)
public class MoneyBoxActivityTest {
    @Rule
    public PagesBackend backend = new PagesBackend();
    private MoneyBoxActivity activity;

    /**
     * The detail answer is registered before the activity is built so its first request finds it.
     * The wait on the coin label is needed because the detail arrives asynchronously, and every
     * later assertion depends on the loaded state.
     */
    private void open(String detail, String coins) throws Exception {
        backend.answer("ValvoRia/Detail", "{'status':0,'model':" + detail + "}");
        activity = Robolectric.buildActivity(MoneyBoxActivity.class).setup().get();
        waitFor(() -> coins.equals(text(R.id.coin_tv)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void claim() {
        // Idling one second first lets pending main-thread work, such as a countdown tick, run
        // before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.get_redpacket_pnl).performClick();
    }

    @Test
    public void showsTheBalanceAndCountsDownUntilTheClaimOpens() throws Exception {
        // countDownTime 2 shows as "00:00:02". With isCanAward false, a click only shows a toast
        // and makes no award request.
        open("{'valvoRia':88,'countDownTime':2,'isCanAward':false}", "88");
        assertEquals("明天可领", text(R.id.get_redpacket_tv));
        assertEquals("00:00:02", text(R.id.remain_time_tv));
        claim();
        assertEquals("明天才能领哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.count("ValvoRia/Award"));

        // Advancing two seconds runs the countdown to zero. That switches the button text, hides
        // the timer and shows the background animation.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("红包可领", text(R.id.get_redpacket_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.remain_time_tv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_anim).getVisibility());
    }

    @Test
    public void aTrueClaimRefreshesTheGameAndShowsTheFeedAdThatClosesTheScreen() throws Exception {
        backend.answer("ValvoRia/Award", "{'status':0,'model':{'result':true,'ext':{'coin':'30'}}}");
        EgretNativeAndroid game = new EgretNativeAndroid(RuntimeEnvironment.getApplication());
        // The game player and its initialized flag are set on the manager singleton so a
        // successful award has a game to notify; game.sent is then read for the message.
        EgretGameManager.getInstance().nativePlayer = game;
        EgretGameManager.getInstance().gameInitialized = true;
        // An ad config holding the savemoney_feed code lets the feed card with the reward appear
        // after the award.
        AppContext.getInstance().setAdConfig(JsonUtils.fromJsonClass(
                "{'ads':[{'code':'savemoney_feed','adId':'945','channel':'csj'}]}", QfqAdConfig.class));
        open("{'valvoRia':66,'countDownTime':0,'isCanAward':true}", "66");

        claim();
        waitFor(() -> activity.findViewById(vip.qqf.component.R.id.qfq_pop_reward) != null);
        // Index 1 of the first message sent to the game is Base64, and is decoded here to find the
        // refreshMoneyBox call.
        assertTrue(new String(Base64.decode(game.sent.get(0)[1], Base64.DEFAULT)).contains("refreshMoneyBox"));
        assertTrue(text(vip.qqf.component.R.id.qfq_pop_reward).contains("30"));
        // Closing the feed card finishes the whole activity.
        activity.findViewById(vip.qqf.component.R.id.qfq_pop_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedClaimCanBeTriedAgainAndAFalseOneCannot() throws Exception {
        // A status 1 answer is a failed request, so canGetRedPacket turns true again and a second
        // claim is allowed.
        backend.answer("ValvoRia/Award", "{'status':1,'msg':'网络错误'}");
        open("{'valvoRia':55,'countDownTime':0,'isCanAward':true}", "55");
        claim();
        waitFor(() -> activity.canGetRedPacket);

        backend.answer("ValvoRia/Award", "{'status':0,'model':{'result':false}}");
        claim();
        // A result false answer is the second counted award call. The sleep lets that response be
        // handled before the third click, which must only show the toast and send no third
        // request.
        waitFor(() -> backend.count("ValvoRia/Award") == 2);
        Thread.sleep(300);
        claim();
        assertEquals("明天才能领哦!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.count("ValvoRia/Award"));
    }
}
