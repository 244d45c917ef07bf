/*
 * Formats second counts as text for countdown displays.
 */
package core.ui.widget.util;

import java.util.Locale;

public class TimeUtil {

    /**
     * Seconds as HH:mm:ss, e.g. 3599 gives "00:59:59".
     */
    public static String formatCountdown(long seconds) {
        // Locale.US keeps ASCII digits whatever the device language. Hours do not wrap at 24, so
        // 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
