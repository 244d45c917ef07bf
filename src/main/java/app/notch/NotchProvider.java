/*
 * Contract each vendor detector fulfils: whether a notch exists and its height.
 */
package app.notch;

import android.content.Context;

public interface NotchProvider {

    boolean hasNotch(Context context);

    int getNotchHeight(Context context);
}
