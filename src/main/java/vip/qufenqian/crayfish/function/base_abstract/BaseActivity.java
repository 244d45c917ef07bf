/*
 * Gives subclasses a content view from a layout id, a requested orientation, and small helpers for
 * setting text, checking whether the activity is ending and finding the ad container.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity whose content view is the layout of getLayoutId, in the orientation of getScreenOrientation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Portrait unless a subclass overrides it; the value goes to setRequestedOrientation in
     * onCreate.
     */
    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getScreenOrientation());
        setContentView(getLayoutId());
    }

    /**
     * findViewById returns null for an id that is not in the layout, and setText then throws
     * NullPointerException.
     */
    public TextView setTextById(int id, CharSequence text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        return textView;
    }

    /**
     * True from the moment finish is called, before onDestroy, and also afterwards.
     */
    public boolean isActivityFinished() {
        return isFinishing() || isDestroyed();
    }

    /**
     * The window's content frame, which holds the view inflated from getLayoutId.
     */
    public ViewGroup getAdContainer() {
        return findViewById(android.R.id.content);
    }
}
