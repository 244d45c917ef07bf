/*
 * Stand-in for the mediation SDK (not the real SDK): its config is not loaded until a callback is
 * registered; then it loads on the main thread and every registered callback is told.
 */
package com.bytedance.msdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTMediationAdSdk {
    private static final List<TTSettingConfigCallback> callbacks = new ArrayList<>();
    private static boolean configLoaded;

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        callbacks.add(callback);
        new Handler(Looper.getMainLooper()).post(() -> {
            configLoaded = true;
            for (TTSettingConfigCallback c : new ArrayList<>(callbacks)) {
                callbacks.remove(c);
                c.configLoad();
            }
        });
    }

    public static void unregisterConfigCallback(TTSettingConfigCallback callback) {
        callbacks.remove(callback);
    }
}
