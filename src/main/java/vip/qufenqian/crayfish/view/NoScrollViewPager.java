/*
 * ViewPager whose swipe paging can be switched off. While noScroll is true, which is the default,
 * it neither intercepts nor handles touches. Children still receive them, and only programmatic
 * page changes move it.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    public boolean noScroll = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touches reach the child views instead of being taken for paging.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes nothing, so no drag ever starts.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}
