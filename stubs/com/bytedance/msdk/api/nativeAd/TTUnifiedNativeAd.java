/*
 * Stand-in for the mediation SDK's native ad loader (not the real SDK): an ad unit id loads one
 * stand-in ad, an empty one fails; the result arrives on the main thread.
 */
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;

import java.util.Collections;

public class TTUnifiedNativeAd {
    private final Context context;
    private final String adUnitId;

    public TTUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdSlot slot, final TTNativeAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdLoadedFial(new AdError(40004, "广告位id为空"));
            } else {
                // Always one ad, whatever count the slot asked for.
                callback.onAdLoaded(Collections.singletonList(new TTNativeAd(context, adUnitId)));
            }
        });
    }
}
