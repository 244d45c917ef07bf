/*
 * Builds one equal-width TextView tab per module passed to setData, colours the selected one, and
 * swaps the visible fragment in a sibling view with id fragment_container. setCurPosition is the
 * single route for a selection: it records the index, recolours every tab, shows the page and then
 * calls the listener, in that order. Pages are fragments tagged by tab index. Each is created on
 * first selection from a module that is a TabProvider and is afterwards only hidden or shown.
 */
package vip.qqf.component.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import app.sdk.core.tab.TabProvider;
import vip.qqf.common.module.IQfqModule;
import vip.qqf.component.R;

/**
 * Bottom tab bar, one tab a module; selecting a tab shows the module's page in the pager's
 * fragment_container and tells the listener.
 */
public class QfqBottomTabView extends LinearLayout {
    /**
     * Kept in step with the child views: entry i is the module of child tab i and of the page
     * tagged with index i.
     */
    public final List<IQfqModule> modules = new ArrayList<>();
    /**
     * -1 means no tab is selected; an empty setData leaves it there because setCurPosition(0) then
     * returns at once.
     */
    public int curPageIndex = -1;
    public OnTabSelectedListener onTabSelectedListener;

    public QfqBottomTabView(Context context) {
        this(context, null);
    }

    public QfqBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getCurPageIndex() {
        return curPageIndex;
    }

    public int getTabSize() {
        return modules.size();
    }

    /**
     * Null data clears every tab and page reference, the same as an empty list; in both cases no
     * tab gets selected.
     */
    public void setData(List<IQfqModule> data) {
        modules.clear();
        removeAllViews();
        if (data != null) {
            modules.addAll(data);
        }
        for (int i = 0; i < modules.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            // A module without a config gets a tab with no text.
            tab.setText(modules.get(i).getConfig() == null ? null : modules.get(i).getConfig().title);
            tab.setOnClickListener(v -> setCurPosition(position));
            // Width 0 with weight 1 splits the bar evenly, so three modules each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Reset before selecting tab 0 so the index is set again for the new list.
        curPageIndex = -1;
        setCurPosition(0);
    }

    public void setCurPosition(int position) {
        // Out-of-range positions change nothing, not even the listener; selecting the already
        // current tab is not skipped and reruns showPage and the listener.
        if (position < 0 || position >= modules.size()) {
            return;
        }
        curPageIndex = position;
        // Every child is cast to TextView, which holds as long as setData built all the children;
        // the selected tab gets the first colour, the rest the second.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.parseColor("#E53935") : Color.parseColor("#666666"));
        }
        showPage(position);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(position, modules.get(position));
        }
    }

    /**
     * Shows the page of the module at position and hides the others; each page is made once.
     */
    private void showPage(int position) {
        // The container is searched in this view's parent, so the bar and fragment_container must
        // share a parent; otherwise no page changes, yet the tab is still marked and the listener
        // still fires.
        View container = getParent() instanceof View ? ((View) getParent()).findViewById(R.id.fragment_container) : null;
        if (container == null || !(getContext() instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < modules.size(); i++) {
            // Tags follow the position: the page of tab 2 is found and added as "qfq_tab_2".
            Fragment page = fm.findFragmentByTag("qfq_tab_" + i);
            if (i != position) {
                if (page != null) {
                    transaction.hide(page);
                }
            } else if (page != null) {
                transaction.show(page);
            } else if (modules.get(i) instanceof TabProvider) {
                page = ((TabProvider) modules.get(i)).createFragment();
                if (page != null) {
                    transaction.add(R.id.fragment_container, page, "qfq_tab_" + i);
                }
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity saved its
        // state, at the cost that this change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    /**
     * Returns the first module whose config channel equals channel, or null. TextUtils.equals
     * treats two nulls as equal, so a null channel matches a module whose config has a null
     * channel.
     */
    public IQfqModule findModule(String channel) {
        for (IQfqModule module : modules) {
            if (module.getConfig() != null && TextUtils.equals(channel, module.getConfig().channel)) {
                return module;
            }
        }
        return null;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, IQfqModule module);
    }
}
