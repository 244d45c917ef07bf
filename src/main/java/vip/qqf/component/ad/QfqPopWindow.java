/*
 * Builds the view of a reward pop-up from a JSON description and closes it at most once. The
 * constructor fills the title, reward line, joined description, three buttons and a close button.
 * Every click calls close with that control's data, and close destroys the feed ad and passes the
 * data to the listener. loadAd is called after construction, once the view is placed, to put a
 * feed ad into the ad frame. With closeOnAdError, an ad error also closes the window and passes
 * the error message.
 */
package vip.qqf.component.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import ad.provider.FeedAd;
import ad.sdk.lib.core.FeedAdLoader;
import vip.qqf.component.R;

/**
 * 奖励弹窗：显示 QfqPopWindowModel 写出的 JSON（标题、奖励、文字、按钮、关闭按钮的延时与广告），
 * 按下按钮时关闭并回调该按钮的 data；closeOnAdError 时广告出错也关闭并回调错误
 */
public class QfqPopWindow {
    /**
     * Inflated without a parent; the caller adds it to a container or dialog.
     */
    public final View view;
    private final QfqAdLoaderUtil.OnCloseListener listener;
    /**
     * Held weakly, so the window does not keep the activity alive between construction and loadAd.
     */
    private final WeakReference<Activity> activityRef;
    private final String adCode;
    private final boolean closeOnAdError;
    private FeedAd feedAd;
    /**
     * Makes close a one-time step, so buttons, the close button and an ad error together give a
     * single onClose.
     */
    private boolean closed;

    public QfqPopWindow(Activity activity, String json, boolean closeOnAdError, QfqAdLoaderUtil.OnCloseListener listener) {
        this.listener = listener;
        view = LayoutInflater.from(activity).inflate(R.layout.qfq_pop_window, null, false);
        JSONObject data;
        try {
            data = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
        setText(R.id.qfq_pop_title, data.optString("title"));
        // The reward line appears only when hasReward is 1; for example, rewardCount 100 with
        // rewardUnit 金币 gives +100金币.
        setText(R.id.qfq_pop_reward, data.optInt("hasReward") == 1
                ? "+" + data.optString("rewardCount") + data.optString("rewardUnit") : null);
        StringBuilder desc = new StringBuilder();
        // Non-empty fields are joined in this order with newlines; for example, desc and text2
        // alone give two lines.
        for (String key : new String[]{"desc", "coinDesc", "text1", "text2", "text3"}) {
            if (!TextUtils.isEmpty(data.optString(key))) {
                desc.append(desc.length() > 0 ? "\n" : "").append(data.optString(key));
            }
        }
        setText(R.id.qfq_pop_desc, desc.toString());

        JSONObject top = data.optJSONObject("topButtonInfo");
        bindButton(R.id.qfq_pop_top_btn, top, 0);
        if (top != null) {
            // able defaults to 1, so only an explicit 0 disables the top button.
            view.findViewById(R.id.qfq_pop_top_btn).setEnabled(top.optInt("able", 1) != 0);
        }
        bindButton(R.id.qfq_pop_extra_btn, data.optJSONObject("extraButton"), 0);
        JSONObject bottom = data.optJSONObject("bottomButtonInfo");
        // Only the bottom button honours a timer: hasTimer 1 with time 3 keeps it disabled for 3
        // seconds.
        bindButton(R.id.qfq_pop_bottom_btn, bottom, bottom != null && bottom.optInt("hasTimer") == 1 ? bottom.optInt("time") : 0);

        // topCloseButton wins whenever the key exists. If its value is not an object, close is
        // null and the button is hidden.
        JSONObject close = data.has("topCloseButton") ? data.optJSONObject("topCloseButton") : data.optJSONObject("closeButton");
        final View closeView = view.findViewById(R.id.qfq_pop_close);
        if (close == null) {
            closeView.setVisibility(View.GONE);
        } else {
            // A close button without a data field reports inherit.
            final String closeData = close.optString("data", "inherit");
            closeView.setOnClickListener(v -> close(closeData));
            // Unless visible is 1, the close button keeps its space but stays hidden for time
            // seconds; a missing time gives 0, so it appears on the next posted run.
            if (close.optInt("visible") != 1) {
                closeView.setVisibility(View.INVISIBLE);
                closeView.postDelayed(() -> closeView.setVisibility(View.VISIBLE), close.optInt("time") * 1000L);
            }
        }

        activityRef = new WeakReference<>(activity);
        adCode = data.optString("adCode");
        this.closeOnAdError = closeOnAdError;
    }

    /**
     * 弹窗放好后加载其中的信息流，其展示与点击告诉 events
     */
    public void loadAd(final QfqAdLoaderUtil.OnCloseListener events) {
        final ViewGroup adFrame = view.findViewById(R.id.qfq_pop_ad);
        // With no adCode, or with the activity already collected, the ad area is hidden and
        // nothing loads.
        if (TextUtils.isEmpty(adCode) || activityRef.get() == null) {
            adFrame.setVisibility(View.GONE);
            return;
        }
        feedAd = QfqAdLoaderUtil.loadFeed(activityRef.get(), adCode, adFrame, new FeedAdLoader.FeedCallback() {
            @Override
            public void onError(int code, String message) {
                adFrame.setVisibility(View.GONE);
                // The ad area is always hidden on error. The window closes only with
                // closeOnAdError, which QfqAdLoaderUtil sets for container windows.
                if (closeOnAdError) {
                    close(message);
                }
            }

            @Override
            public void onAdShow() {
                events.onAdShow();
            }

            @Override
            public void onAdClicked() {
                events.onAdClicked();
            }
        });
    }

    public void close(String data) {
        if (closed) {
            return;
        }
        // The flag is set before the ad is destroyed and the listener runs, so a nested close
        // during onClose returns early.
        closed = true;
        // feedAd stays null when loadAd was not called or had no ad code.
        if (feedAd != null) {
            feedAd.destroy();
        }
        listener.onClose(data);
    }

    private void setText(int id, String text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        // Empty or null text hides the view, so absent fields leave no gap.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 有延时的按钮在 seconds 秒后才可按
     */
    private void bindButton(int id, JSONObject info, int seconds) {
        final TextView button = view.findViewById(id);
        if (info == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(info.optString("text"));
        final String data = info.optString("data");
        button.setOnClickListener(v -> close(data));
        // A value of 0 or below leaves the button enabled at once.
        if (seconds > 0) {
            button.setEnabled(false);
            button.postDelayed(() -> button.setEnabled(true), seconds * 1000L);
        }
    }
}
