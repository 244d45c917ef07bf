/*
 * Covers the ad forms shown through QfqAdLoaderUtil and AdManager on a plain Activity: feed cards
 * in a container or a dialog, popups, reward videos, fullscreen and interstitial ads, and
 * analytics events. Before each test, TestAds.init sets up the ad provider. TestAds.idle then lets
 * pending ad work run: 0 only loads here, while 3 and 5 also let timed buttons and video playback
 * advance. Shown ads appear as StandInAdView children whose label and close button the tests use.
 * results collects callback reports in order.
 */
package vip.qqf.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.StandInAdView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tortaren.sdk.tool.activity.dialog.QfqCsjAdDialogActivity;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ad.provider.FeedAd;
import ad.provider.TestAds;
import app.ads.stats.AdManager;
import app.ads.util.AdEngine;
import lib.core.core.ad.AdCallback;
import lib.core.core.ad.AdParams;
import sdk.common.core.util.AdCache;
import vip.qqf.component.R;
import vip.qufenqian.crayfish.entities.qfq.QfqPopWindowModel;

@RunWith(RobolectricTestRunner.class)
public class AdFormsTest {
    Activity activity;
    ViewGroup content;
    /**
     * Every callback appends here, so the whole-list toString checks also prove the order and that
     * nothing extra was reported.
     */
    List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestAds.init("");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    /**
     * onResult records "success:message" and onShow records "show", which the video and fullscreen
     * tests compare as one list.
     */
    AdCallback record() {
        return new AdCallback() {
            public void onResult(boolean success, String message) {
                results.add(success + ":" + message);
            }

            public void onShow() {
                results.add("show");
            }
        };
    }

    long sent(String event) {
        // Counts the events in the SensorsData singleton whose event field equals the given name.
        return SensorsDataAPI.sharedInstance().events.stream().filter(e -> event.equals(e.optString("event"))).count();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void feedInContainerShowsRewardAndAdAndAnswersOnClose() {
        // Coin "20" becomes the "+20金币" reward text, and the lambda adds the raw result string.
        QfqAdLoaderUtil.showFeedAd(activity, content, new AdParams().setAdCode("savemoney_feed").setAmount(5).setCoin("20"), results::add);
        TestAds.idle(0);
        View card = content.getChildAt(0);
        assertEquals("+20金币", text(card, R.id.qfq_pop_reward));
        ViewGroup adFrame = card.findViewById(R.id.qfq_pop_ad);
        StandInAdView ad = (StandInAdView) adFrame.getChildAt(0);
        assertTrue(ad.label.getText().toString().contains("946001"));
        // The card's close button starts INVISIBLE. The ad's own close empties the ad frame but
        // keeps the card. After idle(3), the card's close reports "inherit" and removes the card.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.qfq_pop_close).getVisibility());
        ad.closeButton.performClick();
        assertEquals(0, adFrame.getChildCount());
        TestAds.idle(3);
        card.findViewById(R.id.qfq_pop_close).performClick();
        assertEquals("[inherit]", results.toString());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void emptyFeedAdIdFailsWith11000AndClosesTheCard() {
        // Calling showFeed directly for feed_empty reports code 11000 together with the message.
        // Through QfqAdLoaderUtil the same failure reports only the message and leaves no card.
        FeedAd feed = new FeedAd(new QfqAdSlot.Builder().adCode("feed_empty").build(), QfqAdInfo.find("feed_empty", null), activity);
        feed.showFeed(new FrameLayout(activity), (code, message) -> results.add(code + message));
        assertEquals("[11000信息流异常]", results.toString());
        QfqAdLoaderUtil.showFeedAd(activity, content, new AdParams().setAdCode("feed_empty"), results::add);
        assertEquals("信息流异常", results.get(1));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void preloadedFeedShowsWithoutAnotherLoad() {
        // Caching the feed code and idling first lets showFeedAd place the ad at once, with no
        // idle after it.
        AdCache.cacheFeed(activity, "[\"savemoney_feed\"]");
        TestAds.idle(0);
        QfqAdLoaderUtil.showFeedAd(activity, content, new AdParams().setAdCode("savemoney_feed"), results::add);
        ViewGroup adFrame = content.getChildAt(0).findViewById(R.id.qfq_pop_ad);
        assertTrue(adFrame.getChildAt(0) instanceof StandInAdView);
    }

    @Test
    public void floatPacketFeedShowsInADialog() {
        // The float_packet target shows the card in a dialog. The title goes into the title view,
        // coin 30 gives "+30金币" and the subtitle fills the description.
        QfqAdLoaderUtil.showFeedAd(activity, "float_packet", new AdParams().setCodeId("home_envelope_feed").setStyle(3)
                .setMode("inherit").setShowReward(true).setCoin(30).setTitle("金币").setSubTitle("30≈0.03元"), results::add);
        TestAds.idle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(R.id.qfq_pop_title).getRootView();
        assertEquals("金币", text(root, R.id.qfq_pop_title));
        assertEquals("+30金币", text(root, R.id.qfq_pop_reward));
        assertEquals("30≈0.03元", text(root, R.id.qfq_pop_desc));
        assertTrue(((ViewGroup) root.findViewById(R.id.qfq_pop_ad)).getChildAt(0) instanceof StandInAdView);
        root.findViewById(R.id.qfq_pop_close).performClick();
        assertEquals("[inherit]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void popupAnswersTheDataOfTheButtonPressed() {
        // The popup starts with its bottom button disabled until idle(3). Only the first press, on
        // the top button, is reported, as click-double, and the later bottom click adds nothing.
        String json = new QfqPopWindowModel().setDialogType(1).setRewardCount(8).setTopBtnText("翻倍")
                .setUsedBottomBtn(true).setBottomBtnData("later").toString();
        QfqAdLoaderUtil.showPopV3Window(activity, "", 1, json, results::add);
        View root = ShadowDialog.getLatestDialog().findViewById(R.id.qfq_pop_title).getRootView();
        assertEquals("恭喜获得", text(root, R.id.qfq_pop_title));
        assertEquals("+8金币", text(root, R.id.qfq_pop_reward));
        assertFalse(root.findViewById(R.id.qfq_pop_bottom_btn).isEnabled());
        TestAds.idle(3);
        assertTrue(root.findViewById(R.id.qfq_pop_bottom_btn).isEnabled());
        root.findViewById(R.id.qfq_pop_top_btn).performClick();
        root.findViewById(R.id.qfq_pop_bottom_btn).performClick();
        assertEquals("[click-double]", results.toString());
    }

    @Test
    public void rewardIsGivenOnlyWhenTheVideoPlayedToTheEnd() {
        // Closing right after the load gives show, then false with the unfinished message. After
        // idle(5) the close gives true with the code. The missing code gives false with no show
        // and no view.
        QfqAdLoaderUtil.showVideoAd(activity, "video", true, record());
        TestAds.idle(0);
        ((StandInAdView) content.getChildAt(0)).closeButton.performClick();
        QfqAdLoaderUtil.showVideoAd(activity, "video", true, record());
        TestAds.idle(5);
        ((StandInAdView) content.getChildAt(0)).closeButton.performClick();
        QfqAdLoaderUtil.showVideoAd(activity, "missing", true, record());
        assertEquals("[show, false:未看完视频, show, true:video, false:广告位未配置]", results.toString());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void fullscreenAndDeferredInterstitialShowOverThePage() {
        // The fullscreen close reports true with its code. loadIntAd only loads, placing nothing
        // until AdManager.showInterstitial, and adds no entry to results.
        QfqAdLoaderUtil.showFullscreenAd(activity, "home_envelope_fullscreen", record());
        TestAds.idle(0);
        ((StandInAdView) content.getChildAt(0)).closeButton.performClick();
        QfqAdLoaderUtil.loadIntAd(activity, 4, "home_envelope_fullscreen", false);
        TestAds.idle(0);
        assertEquals(0, content.getChildCount());
        AdManager.showInterstitial(activity);
        StandInAdView ad = (StandInAdView) content.getChildAt(0);
        assertTrue(ad.label.getText().toString().contains("945002"));
        assertEquals("[show, true:home_envelope_fullscreen]", results.toString());
    }

    @Test
    public void feedShownByCodeSendsItsEventOnceOnShow() {
        // The event is not sent when the call is made, only once the feed dialog shows, and then
        // just once.
        AdManager.showAdWithCode(AdEngine.TYPE_FEED, "savemoney_feed", "evt_feed_show", activity);
        assertEquals(0, sent("evt_feed_show"));
        TestAds.idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, sent("evt_feed_show"));
    }

    @Test
    public void dialogAdSendsItsClickEventOnlyWhenClicked() {
        // showDialogAd starts QfqCsjAdDialogActivity, and building that from its intent shows the
        // dialog. Its ad sends the click event only when the label is clicked.
        AdManager.showDialogAd(activity, "0", "home_envelope_feed", "", "evt_dialog_click");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(QfqCsjAdDialogActivity.class, intent).setup();
        TestAds.idle(0);
        ViewGroup adFrame = ShadowDialog.getLatestDialog().findViewById(R.id.qfq_pop_ad);
        StandInAdView ad = (StandInAdView) adFrame.getChildAt(0);
        assertTrue(ad.label.getText().toString().contains("946002"));
        assertEquals(0, sent("evt_dialog_click"));
        ad.label.performClick();
        assertEquals(1, sent("evt_dialog_click"));
    }
}
