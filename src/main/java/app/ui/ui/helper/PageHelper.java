package app.ui.ui.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a page's content above the soft keyboard when the page lays out under the status bar, where
 * the window does not resize for the keyboard: the content's height follows the visible frame.
 */
public class PageHelper {
    public final View content;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::resizeContent;
    public int visibleHeight;

    public PageHelper(Activity activity) {
        // The first child of the content frame is the page's own root, and it is the view that
        // gets resized.
        content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static PageHelper attach(Activity activity) {
        return new PageHelper(activity);
    }

    private void resizeContent() {
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        // Global layout fires often. Skipping an unchanged bottom also stops the requestLayout
        // below from looping.
        if (frame.bottom == visibleHeight) {
            return;
        }
        visibleHeight = frame.bottom;
        // For example, root 2000, visible bottom 1200: 800 > 500, so the height becomes 1200. At
        // bottom 1900 it returns to MATCH_PARENT.
        int fullHeight = content.getRootView().getHeight();
        // A frame that lost more than a quarter of the screen means the keyboard is up.
        content.getLayoutParams().height = fullHeight - visibleHeight > fullHeight / 4
                ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }

    /**
     * Call when the page goes away, since the observer keeps this helper and its view reachable.
     */
    public void release() {
        content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
