/*
 * Animates the drawing of a circle and then a check mark inside it. The constructor builds one
 * path with two contours, measures it with PathMeasure, and starts a ValueAnimator that runs from
 * 0 to 2 over 2 seconds after a 3-second delay. Each animated value is stored in progress and
 * triggers a redraw. drawSegment then copies the visible part of the current contour into
 * segmentPath and strokes it.
 */
package vip.qufenqian.crayfish.view.test;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import vip.qqf.common.my.R;

public class MyGetPosTanView extends View{
    public float circleX = 100;
    public float circleY = 100;
    public float radius = 50;

    public Path segmentPath;
    public float[] pos = new float[2];
    public float[] tan = new float[2];
    public Paint paint;
    public Bitmap bitmap;

    public Path circlePath;

    public PathMeasure pathMeasure;
    public float progress;
    public MyGetPosTanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_more_gray);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLACK);

        segmentPath = new Path();

        circlePath = new Path();
        animatePath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawSegment(canvas);
    }

    /**
     * Marks the one-time switch from the circle contour to the check-mark contour.
     * PathMeasure.nextContour only moves forward, so this switch must happen exactly once.
     */
    public boolean contourFinished = false;

    public final void animatePath() {
        // The circle is the first contour. moveTo starts the second, a polyline from (75,100)
        // through (100,125) to (125,about 83.3) with the default center and radius.
        circlePath.addCircle(circleX, circleY, radius, Path.Direction.CW);
        circlePath.moveTo(circleX-radius/2, circleY);
        circlePath.lineTo(circleX, circleY + radius/2);
        circlePath.lineTo(circleX + radius/2, circleY - radius/3);

        // forceClosed is false, so the open check mark is measured as drawn.
        pathMeasure = new PathMeasure(circlePath, false);

        // 0..1 draws the circle contour, 1..2 draws the check mark contour
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 2f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setDuration(2000);
        valueAnimator.setStartDelay(3000);
        valueAnimator.start();
    }

    public final void drawSegment(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Log.e("iws", "===========length:"+pathMeasure.getLength() + " "+progress);
        if (progress < 1) {
            // The circle's length is 2π·50, about 314.16, so a progress of 0.5 copies the first
            // 157px.
            pathMeasure.getSegment(0, progress * pathMeasure.getLength(), segmentPath, true);
        }else if(!contourFinished){
            contourFinished = true;
            pathMeasure.getSegment(0, pathMeasure.getLength(), segmentPath, true);
            pathMeasure.nextContour();
        }else{
            // segmentPath is never reset, so each frame appends to it. The finished circle stays
            // visible while the check mark grows, and progress 1.5 appends about the first 42px of
            // it.
            pathMeasure.getSegment(0,(progress - 1) * pathMeasure.getLength(), segmentPath,true);
        }
        canvas.drawPath(segmentPath, paint);
    }
}
