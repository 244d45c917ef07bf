/*
 * Stand-in for the Umeng common SDK (not the real SDK): keeps what it is sent so a run can read it.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean logEnabled;
    public static boolean initialized;
    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static String pushSecret;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key, String ch, int type, String secret) {
        appKey = key;
        channel = ch;
        deviceType = type;
        pushSecret = secret;
        initialized = true;
    }
}
