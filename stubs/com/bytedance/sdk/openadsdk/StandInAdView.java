/*
 * Stand-in for the ad networks' ad views (not the real SDK): a plain coloured panel with a label and
 * a close button. It reports show once, just after it is first attached to a window, a click on the panel
 * and a press of the close button.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

public class StandInAdView extends FrameLayout {
    public static final long PLAY_MILLIS = 5000;
    public final TextView label;
    public final TextView closeButton;
    public Runnable onShow;
    public Runnable onClick;
    public Runnable onClose;
    private boolean shown;

    public StandInAdView(Context context, String text, String closeText) {
        super(context);
        setBackgroundColor(Color.rgb(38, 70, 120));
        label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight(300);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeButton = new TextView(context);
        closeButton.setText(closeText);
        closeButton.setTextColor(Color.BLACK);
        closeButton.setBackgroundColor(Color.rgb(230, 230, 230));
        closeButton.setPadding(24, 12, 24, 12);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        label.setOnClickListener(v -> run(onClick));
        closeButton.setOnClickListener(v -> run(onClose));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            post(() -> run(onShow));
        }
    }

    /**
     * Plays a stand-in video over the whole activity: it reports show, completes after
     * PLAY_MILLIS, and on close tells whether it had completed.
     */
    public static void play(Activity activity, String text, Runnable onShow, Runnable onClick,
                            final Runnable onComplete, final Consumer<Boolean> onClose) {
        final StandInAdView view = new StandInAdView(activity, text, "关闭");
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final boolean[] completed = {false};
        final Runnable complete = () -> {
            completed[0] = true;
            run(onComplete);
        };
        view.onShow = () -> {
            run(onShow);
            view.postDelayed(complete, PLAY_MILLIS);
        };
        view.onClick = onClick;
        view.onClose = () -> {
            view.removeCallbacks(complete);
            content.removeView(view);
            onClose.accept(completed[0]);
        };
        content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static void run(Runnable r) {
        if (r != null) {
            r.run();
        }
    }
}
