/*
 * start runs an endless one-second animator that scales a centered circle from full size down to
 * 30% and back. Each frame stores the scale and invalidates the target so that draw repaints.
 */
package app.ui.base.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A dot in the middle of the target that keeps shrinking and growing back.
 */
public class SimpleIndicator extends Indicator {

    public float scale = 1f;
    public ValueAnimator animator;

    @Override
    public void start() {
        animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            // The target must be set before start, since every frame invalidates it.
            target.invalidate();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float cx = target.getWidth() / 2f;
        float cy = target.getHeight() / 2f;
        // The radius is half the smaller side times scale; a 200 by 100 view gives 50, shrinking
        // to 15.
        canvas.drawCircle(cx, cy, Math.min(cx, cy) * scale, paint);
    }
}
