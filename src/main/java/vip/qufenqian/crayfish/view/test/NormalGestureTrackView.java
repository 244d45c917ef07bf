/*
 * Records a finger drag as a smoothed path and strokes it in black at 4px. ACTION_DOWN starts a
 * new contour in trackPath. Each ACTION_MOVE appends a quadratic curve and requests a redraw.
 * onDraw strokes the whole accumulated path, and since trackPath is never cleared, earlier strokes
 * stay visible.
 */
package vip.qufenqian.crayfish.view.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class NormalGestureTrackView extends View{
    public Path trackPath = new Path();
    public float lastX;
    public float lastY;
    public float prevMidX;
    public float prevMidY;
    public Paint paint;
    public NormalGestureTrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(trackPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                prevMidX = lastX;
                prevMidY = lastY;
                trackPath.moveTo(lastX, lastY);
                // Returning true for the down event claims the gesture, so the view receives the
                // following move events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // smooth the track with a quadratic curve through the midpoints
                float midX = (lastX + event.getX())/2;
                float midY = (lastY + event.getY())/2;

                // rQuadTo is relative to the current point, which is prevMid. The control point is
                // the previous touch and the end is the new midpoint. With prevMid (0,0), last
                // (10,0) and a touch at (10,10), the curve bends through (10,0) and ends at
                // (10,5).
                trackPath.rQuadTo(lastX - prevMidX, lastY - prevMidY, midX - prevMidX, midY - prevMidY);

                lastX = event.getX();
                lastY = event.getY();
                prevMidX = midX;
                prevMidY = midY;

                postInvalidate();
                break;
        }
        // Move events and other actions return whatever the superclass returns.
        return super.onTouchEvent(event);
    }
}
