/*
 * Stand-in for Lottie's LottieAnimationView (the animation renderer is not rebuilt): a plain image
 * view that "plays" the named animation as a fixed-length timer and reports its start and end to
 * the listeners the code registers. It does not read the json asset.
 */
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public static final long DURATION = 1000;

    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
    public String animationName;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public void setAnimation(String assetName) {
        animationName = assetName;
    }

    /**
     * Plays a fixed one-second timer, while Lottie plays the loaded asset for its own length.
     */
    public void playAnimation() {
        animator.start();
    }

    /** Cancels the running animation. */
    public void cancelAnimation() {
        animator.cancel();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        animator.removeListener(listener);
    }
}
