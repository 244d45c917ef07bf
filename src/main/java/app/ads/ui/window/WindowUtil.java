/*
 * Singleton that reads state from a Window. isFullScreen tests the FLAG_FULLSCREEN bit of the
 * layout flags, and getHeight returns the decor view's height, which is 0 before the first layout.
 */
package app.ads.ui.window;

import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口状态
 */
public class WindowUtil {
    private static final WindowUtil INSTANCE = new WindowUtil();

    public static WindowUtil getInstance() {
        return INSTANCE;
    }

    public int getFlag(Window window) {
        return window.getAttributes().flags;
    }

    public boolean isFullScreen(Window window) {
        return (getFlag(window) & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public int getHeight(Window window) {
        return window.getDecorView().getHeight();
    }
}
