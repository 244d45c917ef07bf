/*
 * Broadcast receiver for ACTION_USER_PRESENT, which is sent when the user unlocks the device. Each
 * broadcast is handed to AdManager.showLockScreenIfReady.
 */
package app.ads.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 解锁屏幕时按条件拉起锁屏页
 */
public class UnlockReceiver extends BroadcastReceiver {

    /**
     * Each call registers another receiver instance, so repeated calls deliver each broadcast more
     * than once.
     */
    public static void register(Context context) {
        context.getApplicationContext().registerReceiver(new UnlockReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AdManager.showLockScreenIfReady(context);
    }
}
