/*
 * Builds one tab view per adapter page inside a strip that fills the scroll view. It then keeps
 * the indicator, the scroll position and the selected states in step with a ViewPager through a
 * page-change listener. Tabs are created only in setViewPager, so setCustomTabView and
 * setDistributeEvenly affect only a later setViewPager call. scrollToTab does all the scrolling:
 * on attach, during drags, and for selections made while the pager is idle.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, with an indicator under the selected tab that follows
 * the pager's scrolling; tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Converted once to pixels in the constructor; at density 3, 24 dp becomes 72 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * The only child of the scroll view; its children are the tabs in page order.
     */
    public final SlidingTabStrip tabStrip;
    /**
     * The gap in pixels left before a scrolled-to tab; the cast truncates, so density 2.625 gives
     * 63 px.
     */
    public final int titleOffset;
    /**
     * 0 means no custom layout, and default bold TextView tabs are built instead.
     */
    public int tabViewLayoutId;
    public int tabViewTextViewId;
    public boolean distributeEvenly;
    /**
     * Null until setViewPager; then the source of page count, titles, current item and tab clicks.
     */
    public ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the scroll view's width, which the weights of distributeEvenly
        // need when all tabs fit on screen.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The selected tab gets shadowColor as its background and bottomBorderColor as the line under
     * it.
     */
    public void setSelectedIndicatorColors(int bottomBorderColor, int shadowColor) {
        tabStrip.setIndicatorAndDividerColors(bottomBorderColor, shadowColor);
    }

    /**
     * Takes effect only for tabs built by a later setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Old tabs are removed first. A null pager leaves the strip empty, and a non-null one must
     * already have an adapter, because populateTabStrip reads it without a check.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // 16 dp on every side, so 48 px at density 3.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            // Inflated with the strip as parent to get its layout params, but not attached;
            // addView below attaches it.
            if (tabViewLayoutId > 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // If textViewId is not in the layout, the title stays null and the next checks
                // fall back: a TextView root becomes the title, and any other root gets no title
                // at all.
                tabTitleView = tabView.findViewById(tabViewTextViewId);
            }
            // Reached only when no custom layout is set.
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            // Width 0 with weight 1 gives every tab the same width; otherwise each tab keeps the
            // width of its content or its inflated params.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(lp);
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            // A tap only moves the pager; the pager's listener then moves the indicator and
            // updates the selected states.
            tabView.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Only the pager's current page starts selected.
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // With the pager already set, the current tab is placed at offset 0 once the view is
            // attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the tab, moved on by positionOffset pixels, sits titleOffset from the left.
     */
    public void scrollToTab(int tabIndex, int positionOffset) {
        // An invalid index, including any index while the strip is empty, does nothing.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Tab 0 at rest scrolls to its own left edge; any later tab, or tab 0 mid-drag, is placed
        // titleOffset pixels from the left. For a tab whose left is 300 with titleOffset 72, this
        // gives scrollTo(228).
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by the pager; it starts at 0, which is SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, position is the page on the left, and positionOffset is the fraction
            // moved toward the next page.
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.setScrollPosition(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Offset 0.5 on a 200 px tab gives 100 px, so the scroll moves half a tab toward the
            // next one.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator and the scroll;
            // only an idle selection places them here directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected states are updated whatever the scroll state.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }
}
