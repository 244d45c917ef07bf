/*
 * Drifts this layout diagonally inside a bounding rectangle, bouncing off its edges, as a chain of
 * horizontal ValueAnimator legs. startMoving waits for layout if no range is set, can hide the
 * view and jump to a random spot, then restart shows it and startAnimation runs one leg from the
 * current x to the left or right edge. updatePosition derives y from the leg's angle. Each leg's
 * end listener starts the next unless stopped is set, so moving, stopped and animator are shared
 * state that stopMoving, setVisibility and detaching all change.
 */
package vip.qqf.component.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Random;

public class QfqFloatLayout extends FrameLayout {
    /**
     * Supplies both the random start position and each leg's angle.
     */
    public final Random random = new Random();
    /**
     * Bounds in parent coordinates. The rect stays empty until setMovingRange gets a non-empty
     * rect or ensureMovingRange reads the parent. An empty range makes startMoving wait for the
     * next layout.
     */
    public final Rect movingRange = new Rect();
    //移动的角度
    public int angle = 60;
    //动画执行的总时长
    public long maxDuration = 5000;
    //是否正在移动
    public boolean moving;
    /**
     * startX and endX are where the current leg began and the edge it heads for. startY is the y
     * at the leg's start, which updatePosition offsets from.
     */
    public int startX;
    public int endX;
    public int startY;
    //是否往左边移动
    public boolean movingLeft;
    //是否往上移动
    public boolean movingUp;
    public ValueAnimator animator;
    /**
     * stopMoving sets this, and startMoving or a VISIBLE setVisibility clears it. The leg end
     * listener and the pending layout listener read it to decide whether to carry on.
     */
    public boolean stopped;

    public QfqFloatLayout(@NonNull Context context) {
        this(context, null);
    }

    public QfqFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QfqFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QfqFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTranslationZ(10);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the running leg so its listener stops moving a view that has left the window.
        stopMoving();
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * Null or empty rects are ignored, which leaves any earlier range in place.
     */
    public void setMovingRange(Rect movingRange) {
        if (movingRange != null && !movingRange.isEmpty()) {
            this.movingRange.set(movingRange);
        }
    }

    /**
     * Visibility acts as the on/off switch. Any value but VISIBLE stops movement, while VISIBLE
     * clears stopped and starts moving from a random position; that start does nothing if the view
     * is already moving.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            stopMoving();
        } else {
            stopped = false;
            startMoving(true);
        }
    }

    public void startMoving(final boolean randomPos) {
        // Keeps a repeated call from stacking animators or layout listeners while a run is active.
        if (moving) return;
        moving = true;
        stopped = false;
        if (randomPos) {
            // Hiding first keeps the jump to the random position from showing; restart makes the
            // view visible again. This hide is not a stop.
            super.setVisibility(INVISIBLE);
        }
        if (movingRange.isEmpty()) {
            //等待layout之后再获取
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // a hide or stop before the layout keeps the view where it is
                    if (!stopped) {
                        restart(randomPos);
                    }
                }
            });
        } else {
            restart(randomPos);
        }
    }

    public final void startAnimation() {
        int width = getWidth();
        int height = getHeight();
        //屏宽太小，应该取不到
        int rangeWidth = movingRange.width();
        int rangeHeight = movingRange.height();
        // Only moves when the range is strictly larger than the view on both axes; otherwise no
        // animator is created and moving stays true until stopMoving.
        if (rangeWidth <= width || rangeHeight <= height) return;

        // Drops the old leg's listeners before cancelling it, so its end listener cannot start a
        // second leg alongside this one.
        if (animator != null) {
            animator.removeAllListeners();
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator = null;
        }

        startY = (int) getY();
        // A new angle for each leg, from 30 to 69 degrees off horizontal.
        angle = 30 + random.nextInt(40);
        updateDirection();

        animator = ValueAnimator.ofInt(startX, endX);
        final int xDis = Math.abs(startX - endX);
        // Scales maxDuration by the share of horizontal travel. For example, with range right
        // 1080, width 200 and xDis 440: 440/880*5000 = 2500 ms.
        long duration = (long) (xDis * 1.f / (movingRange.right - getWidth()) * maxDuration);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> updatePosition(xDis, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //继续动画
                if (stopped) {
                    moving = false;
                } else {
                    startAnimation();
                }
            }
        });
        animator.start();
    }

    /**
     * Shows the view through the overridden setVisibility, whose startMoving call returns at once
     * because moving is already true, then begins the first leg.
     */
    public final void restart(boolean randomPos) {
        ensureMovingRange();
        if (randomPos) {
            setRandomPosition();
        }
        setVisibility(VISIBLE);
        startAnimation();
    }

    /**
     * Uses the parent's visible rect in the parent's own coordinates. The cast requires the parent
     * to be a ViewGroup.
     */
    public final void ensureMovingRange() {
        if (movingRange.isEmpty()) {
            ((ViewGroup) getParent()).getLocalVisibleRect(movingRange);
        }
    }

    /**
     * Picks x in [left, right - width) and y in [top, bottom - height). For example, a range of
     * 0..1080 and width 200 gives x from 0 to 879. An axis with no room keeps its current
     * position.
     */
    public final void setRandomPosition() {
        int width = getWidth();
        int height = getHeight();

        int maxX = movingRange.right;
        int maxY = movingRange.bottom - height;
        if (maxX - width - movingRange.left > 0) {
            int x = movingRange.left + random.nextInt(maxX - width - movingRange.left);
            setX(x);
        }
        if (maxY - movingRange.top > 0) {
            int y = movingRange.top + random.nextInt(maxY - movingRange.top);
            setY(y);
        }
    }

    //当一个方向刚play结束时。
    public final void updateDirection() {
        // movingLeft flips only when x sits exactly on an edge, which is where a full leg ends.
        // After a vertical bounce cuts a leg short, the direction stays and the next leg heads for
        // the same edge.
        final int width = getWidth();
        float startX = getX();
        if(startX == movingRange.left){
            movingLeft = false;
        }
        if(startX == movingRange.right - width){
            movingLeft = true;
        }
        this.startX = (int) startX;
        if (movingLeft) {
            this.endX = movingRange.left;
        } else {
            this.endX = movingRange.right - width;
        }
    }

    private void updatePosition(final int xDis, ValueAnimator animation) {
        int currentX = (int) animation.getAnimatedValue();
        setX(currentX);
        // The horizontal offset is the distance from the leg's start; y moves by offset
        // / tan(angle), so 100px at 45 degrees gives 100px vertically.
        final int xOff = movingLeft ? (startX - currentX) : currentX - startX;
        int curY = (int) (movingUp ? startY - xOff / Math.tan(Math.toRadians(angle)) : startY + xOff / Math.tan(Math.toRadians(angle)));
        setY(curY);
        // Hitting a vertical edge ends the leg early. Cancel runs the end listener, which starts a
        // new leg from here with movingUp flipped and a fresh angle.
        if (!movingUp && curY >= movingRange.bottom - getHeight()) {
            //下边界
            movingUp = true;
            animator.cancel();
        }
        if (movingUp && curY <= movingRange.top) {
            //上边界
            movingUp = false;
            animator.cancel();
        }
    }

    /**
     * Setting stopped before cancel makes the end listener clear moving instead of starting
     * another leg; moving is cleared here too, for when no leg is running.
     */
    public void stopMoving() {
        stopped = true;
        moving = false;
        if (animator != null) {
            animator.cancel();
        }
    }

}
