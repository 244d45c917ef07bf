package sdk.core.base.tool;

import android.animation.ValueAnimator;

import java.lang.reflect.Method;

/**
 * Animators used as timers run at real speed only with the animator duration scale at 1; the
 * developer option "animator duration scale" 0 would end them at once.
 */
public class TimerUtils {

    /**
     * setDurationScale is not public API, so it is reached by reflection and the global scale is
     * forced back to 1. Any failure is only logged.
     */
    public static void reset() {
        try {
            Method setDurationScale = ValueAnimator.class.getMethod("setDurationScale", float.class);
            setDurationScale.invoke(null, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
