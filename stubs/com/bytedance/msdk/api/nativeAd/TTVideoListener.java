/*
 * Stand-in for the mediation SDK's video listener (not the real SDK): the stand-in feed ads hold no
 * video, so it is kept and never called.
 */
package com.bytedance.msdk.api.nativeAd;

import com.bytedance.msdk.api.AdError;

public interface TTVideoListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError error);
}
