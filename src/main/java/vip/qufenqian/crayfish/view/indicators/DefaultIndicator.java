/*
 * Applies a fixed tab-strip style to a SlidingTabLayout, with tabs spread evenly, a background
 * color and selected-indicator colors. The colors come from resource ids that subclasses return
 * through the three abstract getters. Each constructor calls applyDefaultStyle right after the
 * superclass constructor, so those getters run during construction and cannot rely on subclass
 * fields that are set later.
 */
package vip.qufenqian.crayfish.view.indicators;

import android.content.Context;
import android.util.AttributeSet;

import lib.util.ResourceUtils;

import vip.qufenqian.crayfish.view.SlidingTabLayout;

/**
 * 常用的指示器
 *
 */

public abstract class DefaultIndicator extends SlidingTabLayout {

    public DefaultIndicator(Context context) {
        super(context);
        applyDefaultStyle(context, null, 0);
    }

    public DefaultIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultStyle(context, attrs, 0);
    }

    public DefaultIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyDefaultStyle(context, null, defStyle);
    }

    /**
     * Looks up the "default_tab_indicator" layout by name and falls back to "custom_tab_indicator"
     * when the first lookup yields no positive id. The result can still be non-positive if neither
     * layout exists.
     */
    public int getCustomViewResId() {
        int resId = ResourceUtils.getResIdentifier(getContext(),
                "default_tab_indicator", "layout");

        if (resId <= 0) {
            resId = ResourceUtils.getResIdentifier(getContext(),
                    "custom_tab_indicator", "layout");
        }

        return resId;
    }

    /**
     * overwrite is ignored; the tab layout always comes from getCustomViewResId with
     * android.R.id.text1 as its title view.
     */
    public void setCustomView(boolean overwrite) {
        setCustomTabView(getCustomViewResId(), android.R.id.text1);
    }

    public void setSelectedColor(Context context) {
        // The getters return color resource ids, which getColor turns into ARGB values. The first
        // is used for the bottom border and the second for the shadow.
        setSelectedIndicatorColors(context.getResources().getColor(getSelectedBottomColor()),
                context.getResources().getColor(getSelectedBgColor()));
    }

    @Override
    public void setSelectedIndicatorColors(int bottomBorderColor, int shadowColor) {
        super.setSelectedIndicatorColors(bottomBorderColor, shadowColor);
    }

    /**
     * attrs and defStyle are not read here, so the style depends only on the subclass getters.
     */
    public void applyDefaultStyle(Context context, AttributeSet attrs, int defStyle) {
        setDistributeEvenly(true);

        setBackgroundColor(context.getResources().getColor(getBackgroundColor()));

        setSelectedColor(context);
    }

    public abstract int getBackgroundColor();

    public abstract int getSelectedBottomColor();

    public abstract int getSelectedBgColor();
}
