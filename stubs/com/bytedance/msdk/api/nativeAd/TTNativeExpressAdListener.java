/*
 * Stand-in for the mediation SDK's express ad listener (not the real SDK).
 */
package com.bytedance.msdk.api.nativeAd;

import android.view.View;

public interface TTNativeExpressAdListener {
    void onAdClick();

    void onAdShow();

    void onRenderFail(View view, String message, int code);

    void onRenderSuccess(float width, float height);
}
