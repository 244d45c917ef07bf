/*
 * Row of tab views that paints a highlight under or behind the selected tab. setScrollPosition
 * stores the selected index and how far the scroll has moved toward the next tab; onDraw
 * interpolates bounds and colors between those two tabs. Colors come from a custom TabColorizer
 * when one is set, or else from the built-in SimpleTabColorizer; the color setters refill the
 * built-in one and clear the custom one. A non-zero radius draws only a rounded block; otherwise a
 * block is drawn plus a bottom indicator bar.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingTabStrip extends LinearLayout {
    /**
     * Cycles through its arrays by position modulo length. For example, with 2 colors, tab 3 gets
     * colors[1].
     */
    public static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        public int[] indicatorColors;
        public int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // indicatorColors must be non-null and non-empty, or this throws. The constructor
            // seeds it with one color.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            // No divider colors yields 0, which onDraw treats as nothing to draw.
            if (dividerColors == null)
                return 0;
            return dividerColors[position % dividerColors.length];
        }

        public void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        public void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }

    private static final float DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0f;
    /**
     * Converted to pixels with the display density; at density 2.0 the bar is 6 px tall.
     */
    private static final int DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    public final int bottomBorderThickness;
    public final Paint bottomBorderPaint;

    public final int selectedIndicatorThickness;
    public final Paint selectedIndicatorPaint;

    public final Paint dividerPaint;
    public final SimpleTabColorizer defaultColorizer;

    public int selectedPosition;
    /**
     * Fraction from 0 toward 1 of the way the scroll has moved from selectedPosition to the next
     * tab.
     */
    public float indicatorOffset;

    public SlidingTabLayout.TabColorizer customTabColorizer;
    /**
     * Corner radius in px for the block; 0 selects the flat block-plus-bar drawing.
     */
    public int radius = 0;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default. This turns drawing on so the highlight is
        // painted.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;

        int defaultBottomBorderColor = Color.parseColor("#F5F5F5");
        defaultColorizer = new SimpleTabColorizer();
        // Divider colors stay null, so by default onDraw paints nothing until a divider color is
        // set.
        defaultColorizer.setIndicatorColors(0xFF33b5e5);
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        selectedIndicatorThickness = (int) (DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();
        dividerPaint = new Paint();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        // Only the indicator colors change; earlier divider colors are kept.
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    public void setIndicatorAndDividerColors(int indicatorColor, int dividerColor) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultColorizer.setIndicatorColors(indicatorColor);
        defaultColorizer.setDividerColors(dividerColor);
        invalidate();
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customTabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * Does not invalidate, so the new radius shows at the next redraw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Example: position 1 with offset 0.25 draws the block a quarter of the way from tab 1 to tab
     * 2.
     */
    public void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        indicatorOffset = positionOffset;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultColorizer;
        // selectedPosition must be a valid child index; getChildAt returns null otherwise.
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);
            int dividerColor = tabColorizer.getDividerColor(selectedPosition);
            // Blending happens only mid-scroll and when a next tab exists, so the last tab never
            // blends.
            if (indicatorOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                int nextDividerColor = tabColorizer.getDividerColor(selectedPosition + 1);
                if (color != nextColor) {
                    // At offset 0.25 the result is 25% of the next color and 75% of the current
                    // one.
                    color = blendColors(nextColor, color, indicatorOffset);
                }
                // A zero divider color stays zero, so a hidden block stays hidden.
                if (dividerColor != 0 && dividerColor != nextDividerColor) {
                    dividerColor = blendColors(nextDividerColor, dividerColor, indicatorOffset);
                }
                // Interpolate the indicator bounds towards the next tab while scrolling
                View nextTitle = getChildAt(selectedPosition + 1);
                // Example: current left 100, next left 300 and offset 0.25 give 0.25*300 +
                // 0.75*100 = 150.
                left = (int) (indicatorOffset * nextTitle.getLeft() + (1.0f - indicatorOffset) * left);
                right = (int) (indicatorOffset * nextTitle.getRight() + (1.0f - indicatorOffset) * right);

            }
            selectedIndicatorPaint.setColor(color);

            // Nothing is drawn while the divider color is zero, including the indicator bar.
            if (dividerColor != 0) {
                dividerPaint.setColor(dividerColor);
                if (radius != 0) {
                    // Both branches draw the same rounded block. The float overload needs API 21;
                    // older versions use the RectF form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        canvas.drawRoundRect(left, 0, right, height, radius, radius, dividerPaint);
                    } else {
                        RectF rectF = new RectF(left, 0, right, height);
                        canvas.drawRoundRect(rectF, this.radius, this.radius, dividerPaint);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The block stops where the bar begins, and the bar fills the bottom
                        // selectedIndicatorThickness pixels, so the two do not overlap.
                        canvas.drawRect(left, 0, right, height - selectedIndicatorThickness, dividerPaint);
                        canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
                    } else {
                        canvas.drawRect(new RectF(left, 0, right, height - selectedIndicatorThickness), dividerPaint);
                        canvas.drawRect(new RectF(left, height - selectedIndicatorThickness, right, height), selectedIndicatorPaint);
                    }

                }
            }
        }
    }

    public static int blendColors(int color1, int color2, float ratio) {
        // Linear mix per channel, with ratio weighting color1. For example, red 200 and red 0 at
        // ratio 0.25 give 50, truncated to an int. Alpha is dropped, so the result is fully
        // opaque.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
