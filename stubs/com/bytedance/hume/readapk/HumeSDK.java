/*
 * Stand-in for the HumeSDK channel reader (not the real SDK): this build's APK carries no channel
 * block, so there is none to read.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
