/*
 * Renders custom views in a plain Robolectric activity with native graphics, so the colours read
 * from drawn bitmaps come from real drawing. The tests check the tab strip bound to a ViewPager,
 * NoScrollViewPager's swipe lock, AVLoadingIndicatorView's size, animator and colour, and the
 * paths of two test views. pager() gives a pager an adapter of bare titled pages, show() lays the
 * tabs out above the pager and idles the looper so sizes are known, draw() renders a laid-out view
 * at its own size, and swipe() sends a leftward drag.
 */
package vip.qufenqian.crayfish.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.ui.base.widget.loading.SimpleIndicator;
import vip.qufenqian.crayfish.view.indicators.DefaultIndicator;
import vip.qufenqian.crayfish.view.progressbar.AVLoadingIndicatorView;
import vip.qufenqian.crayfish.view.test.MyGetPosTanView;
import vip.qufenqian.crayfish.view.test.NormalGestureTrackView;
import vip.qufenqian.idiomgo.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    /**
     * JUnit creates a new test instance for every test method, so each test gets a freshly built
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The three colour hooks return Android colour resource ids rather than colour values; the
     * pixel checks expect holo_blue_light (0xff33b5e5) as the selected background and
     * holo_red_dark (0xffcc0000) as the bottom line.
     */
    static class Tabs extends DefaultIndicator {
        Tabs(Context context) {
            super(context);
        }

        public int getBackgroundColor() {
            return android.R.color.white;
        }

        public int getSelectedBottomColor() {
            return android.R.color.holo_red_dark;
        }

        public int getSelectedBgColor() {
            return android.R.color.holo_blue_light;
        }
    }

    private ViewPager pager(ViewPager pager, int pages) {
        // Each page is a bare View that is also its own key, hence the identity check in
        // isViewFromObject. The titles "标签页" plus the position become the tab labels.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return pages;
            }

            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(activity);
                container.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }

            public CharSequence getPageTitle(int position) {
                return "标签页" + position;
            }
        });
        return pager;
    }

    private Tabs show(boolean evenly, ViewPager pager) {
        Tabs tabs = new Tabs(activity);
        tabs.setCustomView(true);
        tabs.setDistributeEvenly(evenly);
        tabs.setViewPager(pager);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The tabs get 300x40 and the pager 300x200; idling afterwards lets the layout pass run,
        // so the tests can read widths and draw.
        root.addView(tabs, 300, 40);
        root.addView(pager, 300, 200);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's current size, so the view must be laid out first;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void tabsAreBuiltFromTitlesAndTapSelectsThePage() {
        ViewPager pager = pager(new ViewPager(activity), 3);
        Tabs tabs = show(true, pager);
        SlidingTabStrip strip = tabs.tabStrip;
        assertEquals(3, strip.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView title = strip.getChildAt(i).findViewById(android.R.id.text1);
            assertEquals("标签页" + i, title.getText().toString());
            // Distributed evenly, three tabs share the 300 px strip at 100 px each.
            assertEquals(100, strip.getChildAt(i).getWidth());
        }
        Bitmap idle = draw(strip);
        // Point (50, 10) lies inside selected tab 0 and shows its background. Row 39, the last row
        // of the 40 px strip, carries the bottom line, and unselected tab 1 at (150, 10) reads 0.
        assertEquals(0xff33b5e5, idle.getPixel(50, 10));
        assertEquals(0xffcc0000, idle.getPixel(50, 39));
        assertEquals(0, idle.getPixel(150, 10));

        strip.getChildAt(2).performClick();
        // One second of looper time lets the pager's smooth scroll to page 2 finish before the
        // selection is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
    }

    @Test
    public void tabsFollowPagerScrollWithBlendedIndicator() {
        // With eight pages and no even distribution, the tabs keep their own widths and the strip
        // can scroll.
        ViewPager pager = pager(new ViewPager(activity), 8);
        Tabs tabs = show(false, pager);
        SlidingTabStrip strip = tabs.tabStrip;
        // Even positions are red and odd ones blue, so the indicator between tabs 0 and 1 shows a
        // visible blend.
        strip.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            public int getIndicatorColor(int position) {
                return position % 2 == 0 ? Color.RED : Color.BLUE;
            }

            public int getDividerColor(int position) {
                return Color.WHITE;
            }
        });
        pager.beginFakeDrag();
        // Dragging left by 150 px, half the 300 px pager, leaves position 0 selected with an
        // offset of 0.5.
        pager.fakeDragBy(-150);
        assertEquals(0, strip.getSelectedPosition());
        assertEquals(0.5f, strip.indicatorOffset, 0.01f);
        // At this offset the strip scrolls by half of tab 0's width minus titleOffset, with 1 px
        // tolerance.
        assertEquals(strip.getChildAt(0).getWidth() / 2 - tabs.titleOffset, tabs.getScrollX(), 1);
        // Half red and half blue gives about 255 * 0.5 = 127 in each channel, hence rgb(127, 0,
        // 127), sampled on bottom row 39 just right of the midpoint of tab 0.
        assertEquals(Color.rgb(127, 0, 127), draw(strip).getPixel(strip.getChildAt(1).getLeft() / 2 + 5, 39));
    }

    @Test
    public void noScrollPagerIgnoresSwipesUntilEnabled() {
        NoScrollViewPager pager = (NoScrollViewPager) pager(new NoScrollViewPager(activity), 3);
        // The pager alone becomes the content at 300x300, so the 200 px swipe stays inside it.
        activity.setContentView(pager, new ViewGroup.LayoutParams(300, 300));
        shadowOf(Looper.getMainLooper()).idle();
        // Swiping is blocked by default; after setNoScroll(false) the same swipe moves to page 1.
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setNoScroll(false);
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    private static void swipe(View view) {
        // Down at x 250, then five moves of 40 px each, 10 ms apart, reaching x 50, then up at x
        // 50 at t + 60 ms: a 200 px leftward drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 40, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void loadingIndicatorMeasuresStartsOnceAndDrawsInItsColour() {
        // The attribute set supplies only indicator_color, as opaque green.
        AVLoadingIndicatorView view = new AVLoadingIndicatorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicator_color, "#ff00ff00").build());
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(any, View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.AT_MOST));
        // With an unspecified width the view falls back to 45 dp converted by the screen density.
        // The AT_MOST 30 height caps the default at 30.
        int size = (int) (45 * activity.getResources().getDisplayMetrics().density);
        assertEquals(size, view.getMeasuredWidth());
        assertEquals(30, view.getMeasuredHeight());
        view.layout(0, 0, 60, 60);
        SimpleIndicator indicator = (SimpleIndicator) view.indicator;
        Object animator = indicator.animator;
        // A second layout at a different size must keep the same animator, so the animation is
        // started only once.
        view.layout(0, 0, 60, 61);
        assertSame(animator, indicator.animator);
        Bitmap bitmap = draw(view);
        // The centre is drawn in the configured green, while the corner pixel stays fully
        // transparent.
        assertEquals(Color.GREEN, bitmap.getPixel(30, 30));
        assertEquals(0, bitmap.getPixel(1, 1));
    }

    @Test
    public void posTanViewDrawsCircleThenCheckMark() {
        MyGetPosTanView view = new MyGetPosTanView(activity, null);
        view.layout(0, 0, 200, 200);
        // Progress is set directly to 0.5 before drawing, so the first picture shows a partial
        // state: black at (100, 150) and still white at (100, 50) and (100, 125).
        view.progress = 0.5f;
        Bitmap half = draw(view);
        assertEquals(Color.BLACK, half.getPixel(100, 150));
        assertEquals(Color.WHITE, half.getPixel(100, 50));
        assertEquals(Color.WHITE, half.getPixel(100, 125));
        // Idling the looper runs the view's animation to its end value of 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2f, view.progress, 0f);
        draw(view);
        // Only the second of the two drawings is checked; by then the points left white before are
        // black.
        Bitmap done = draw(view);
        assertEquals(Color.BLACK, done.getPixel(100, 50));
        assertEquals(Color.BLACK, done.getPixel(100, 125));
    }

    @Test
    public void gestureTrackCurvesThroughMidpoints() {
        NormalGestureTrackView view = new NormalGestureTrackView(activity, null);
        long t = SystemClock.uptimeMillis();
        // The down event must be consumed, otherwise no later move events would reach the view.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 10, 0));
        // With points (10,10), (20,10) and (30,20), the path ends at the midpoint of the last two
        // points: (25, 15).
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 20, 0));
        PathMeasure measure = new PathMeasure(view.trackPath, false);
        float[] end = new float[2];
        // getPosTan at the full length returns the path's end point.
        measure.getPosTan(measure.getLength(), end, null);
        assertEquals(25f, end[0], 0.01f);
        assertEquals(15f, end[1], 0.01f);
    }
}
