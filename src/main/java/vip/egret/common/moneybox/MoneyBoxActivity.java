/*
 * Shows a money-box screen: onCreate styles the description, wires throttled clicks, observes the
 * shared MoneyBoxDetailStore, asks it to load, and starts a light animation after 1.5 s. Each
 * store update sets the coin text and the claim button state, and starts a countdown on the
 * handler that re-posts itself every second and makes the button claimable when time runs out. A
 * claim tap clears canGetRedPacket and posts the award request; a true result tells the JS side to
 * refresh, shows a feed ad and finishes when the ad callback fires. onDestroy drops pending
 * callbacks and the observer.
 */
package vip.egret.common.moneybox;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import org.json.JSONObject;

import api.ApiUrl;
import lib.core.core.ad.AdParams;
import app.lib.network.request.ApiRequest;
import lib.util.ImageLoaderHelper;
import app.bridge.location.EgretGameManager;
import app.valvoria.detail.MoneyBoxDetailStore;
import app.valvoria.detail.model.MoneyBoxDetail;
import lib.util.ClickThrottle;
import core.ui.widget.util.TimeUtil;

import vip.qufenqian.idiomgo.R;
import vip.qqf.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.crayfish.function.base_abstract.BaseActivity;

@SensorsDataFragmentTitle(title = "MoneyBoxActivity")
public class MoneyBoxActivity extends BaseActivity {
    /**
     * Runs both the delayed light animation and the countdown ticks; created in onCreate and set
     * to null in onDestroy.
     */
    public Handler handler;
    public Runnable countdownRunnable;
    public boolean canGetRedPacket;
    /**
     * Elapsed-realtime milliseconds at which the current countdown began; each tick measures
     * elapsed time from here.
     */
    public long startTime = 0;
    /**
     * Seconds left when the countdown started; it is never decremented, and each tick derives the
     * live value from it.
     */
    public long remainTime;


    @Override
    public int getLayoutId() {
        return R.layout.activity_money_box;
    }

    @Override
    public int getScreenOrientation() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        int color = Color.parseColor("#fdd529");
        // Each highlighted phrase is appended with its own span, and SPAN_INCLUSIVE_EXCLUSIVE
        // keeps the span's end exclusive, so the plain text appended after it stays uncoloured.
        SpannableStringBuilder builder = new SpannableStringBuilder("每");
        builder.append("观看一个视频", new ForegroundColorSpan(color), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("，都会有");
        builder.append("一笔红包", new ForegroundColorSpan(color), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("收入存钱罐，\n记得");
        builder.append("明天来领哦！", new ForegroundColorSpan(color), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        setTextById(R.id.desc_tv, builder);


        ClickThrottle.setThrottledClickListener(findViewById(R.id.get_redpacket_pnl), () -> onGetRedPacketClick());
        ClickThrottle.setThrottledClickListener(findViewById(R.id.close_iv), () -> closeActivity());

        // The observer is bound to this activity and removed in onDestroy; it is registered before
        // load so the loaded detail reaches refreshData.
        MoneyBoxDetailStore.getInstance().observe(this, data -> refreshData(data));
        MoneyBoxDetailStore.getInstance().load();

        // If the screen is destroyed before 1500 ms pass, onDestroy removes this pending post.
        handler.postDelayed(() -> playLightAnim(), 1500);

    }

    private void closeActivity() {
        finish();
        // Passing zero for both animations turns off the exit transition that finish would
        // otherwise play.
        overridePendingTransition(0, 0);
    }

    /**
     * data is dereferenced directly, so every delivery must be non-null; the coins, the claim flag
     * and the countdown seconds all come from this one detail.
     */
    private void refreshData(MoneyBoxDetail data) {
        setTextById(R.id.coin_tv, String.valueOf(data.coins));
        updateButtonState(data.canAward);
        startCountdown(data.countDownTime);
    }

    /**
     * Keeps canGetRedPacket and four views in step: when claimable, it shows the yes background
     * and 24sp "红包可领" and hides the description and countdown; otherwise it shows the no
     * background and 18sp "明天可领" with both hints visible.
     */
    public final void updateButtonState(boolean canGet) {
        canGetRedPacket = canGet;

        findViewById(R.id.get_redpacket_pnl).setBackgroundResource(canGetRedPacket ?
                R.drawable.bg_money_box_4_get_redpacket_yes:
                R.drawable.bg_money_box_4_get_redpacket_no
        );
        TextView txt = setTextById(R.id.get_redpacket_tv, canGetRedPacket ? "红包可领" : "明天可领");
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, canGetRedPacket ? 24 : 18);
        findViewById(R.id.get_redpacket_desc_tv).setVisibility(canGetRedPacket ? View.GONE : View.VISIBLE);
        findViewById(R.id.remain_time_tv).setVisibility(!canGetRedPacket ? View.VISIBLE : View.GONE);
    }

    /**
     * Restarts the countdown from remainSeconds; any queued tick is removed first, so two tick
     * chains never run at once.
     */
    public final void startCountdown(long remainSeconds) {
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }

        remainTime = remainSeconds;
        startTime = SystemClock.elapsedRealtime();

        // With zero or negative seconds, nothing is posted and the button keeps the state that
        // refreshData just set.
        if (remainTime > 0) {
            // The runnable is created once and reused, so removeCallbacks can match the exact
            // instance that was queued.
            if (countdownRunnable == null) {
                countdownRunnable = () -> tickCountdown();
            }
            // post rather than postDelayed, so the first label update happens on the next loop
            // pass instead of one second later.
            handler.post(countdownRunnable);
        }
    }

    private void tickCountdown() {
        // Time is measured from elapsedRealtime rather than by counting ticks, so late ticks do
        // not drift; integer division floors to whole seconds, e.g. remainTime 3600 with 2500 ms
        // elapsed gives costSec 2 and 3598 shown.
        long costSec = (SystemClock.elapsedRealtime() - startTime) / 1000;
        long nowRemainTime = remainTime - costSec;

        // At zero the button becomes claimable and no further tick is posted, which ends the
        // chain.
        if (nowRemainTime <= 0) {
            updateButtonState(true);
            handler.removeCallbacks(countdownRunnable);
        } else {
            setTextById(R.id.remain_time_tv, TimeUtil.formatCountdown(nowRemainTime));
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    /**
     * The bg_anim view becomes visible only here, just before the resource animation starts on it.
     */
    private void playLightAnim() {
        final ImageView lightImg = findViewById(R.id.bg_anim);
        lightImg.setVisibility(View.VISIBLE);
        lightImg.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.money_box_light_anim));
    }


    /**
     * The flag is cleared before the request so repeated taps cannot send a second claim.
     * onError sets it back.
     */
    private void onGetRedPacketClick() {
        if (canGetRedPacket) {
            canGetRedPacket = false;
            requestAward();
        } else {
            // When the button is not claimable, only a short toast is shown and no request is
            // sent.
            ImageLoaderHelper.showTip(getApplicationContext(), "明天才能领哦!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the award POST; the callback is the only place besides a tap that changes
     * canGetRedPacket again.
     */
    public void requestAward() {
        ApiRequest.post(ApiUrl.getBaseUrl(), "ValvoRia/Award").enqueue(new ApiRequest.Callback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(JSONObject json) {
                // The response can arrive after the activity has finished; returning early keeps
                // it from showing an ad on a closed screen.
                if (MoneyBoxActivity.this.isActivityFinished()) {
                    return;
                }

                // Only a body whose result is true goes on to the ad; optBoolean yields false when
                // the key is absent.
                if (json == null || !json.optBoolean("result")) {
                    return;
                }

                // The amount is the coin count cached in the store at response time; a coin value
                // from ext is added only when the key exists.
                AdParams adParams = new AdParams()
                        .setAdCode("savemoney_feed")
                        .setAmount(MoneyBoxDetailStore.getInstance().getDetail().coins);

                JSONObject ext = json.optJSONObject("ext");
                if (ext != null && ext.has("coin")) {
                    adParams.setCoin(ext.optString("coin"));
                }

                // 刷新存钱罐
                EgretGameManager.getInstance().sendToJs("qfqPassiveSendToJS", "QFQ2019", "refreshMoneyBox", "");

                // The activity closes only when the feed ad callback fires, not when the award
                // succeeds.
                QfqAdLoaderUtil.showFeedAd(MoneyBoxActivity.this, MoneyBoxActivity.this.getAdContainer(), adParams, (msg) -> {
                    finishActivity(msg);
                });
            }

            // msg is not used; the call only closes the outer activity.
            private void finishActivity(String msg) {
                MoneyBoxActivity.this.finish();
            }

            @Override
            public void onError(String msg) {
                // Restoring the flag lets the user tap again to retry the claim.
                super.onError(msg);
                canGetRedPacket = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removing every callback and message clears both the countdown ticks and the delayed
        // animation, so neither runs against a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        countdownRunnable = null;
        handler = null;

        // Unregisters the observer added in onCreate so the store stops delivering to this
        // instance.
        MoneyBoxDetailStore.getInstance().removeObserver(this);

        super.onDestroy();
    }
}
