/*
 * Shows a loading animation in a plain View. Construction reads the indicator type and color from
 * XML attributes, builds a filled anti-aliased Paint and creates an Indicator bound to this view
 * as its target. onMeasure picks the size, falling back to 45dp per side. onDraw hands the canvas
 * and the shared paint to the indicator. The first layout pass starts the animation once.
 */
package vip.qufenqian.crayfish.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.base.widget.loading.Indicator;
import app.ui.base.widget.loading.SimpleIndicator;

import vip.qqf.common.my.R;

public class AVLoadingIndicatorView extends View {
    public int indicatorType;
    public int indicatorColor;
    public Paint paint;
    public Indicator indicator;
    /**
     * Set on the first onLayout so that startIndicator runs only once, even though layout happens
     * many times.
     */
    public boolean laidOut;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        initFromAttributes(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            startIndicator();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 2.0 the default is 90px. AT_MOST 60 gives 60, EXACTLY 200 gives 200, and
        // UNSPECIFIED keeps 90.
        int width = measureDimension(dpToPx(45), widthMeasureSpec);
        int height = measureDimension(dpToPx(45), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    public void drawIndicator(Canvas canvas) {
        indicator.draw(canvas, paint);
    }

    public final int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // The result is truncated, so density 1.5 with 45dp gives 67 (from 67.5).
        return (int) (density * dp);
    }

    public void startIndicator() {
        indicator.start();
    }

    public final void createIndicator() {
        if (indicatorType == 0) {
            indicator = new SimpleIndicator();
        }

        indicator.setTarget(this);
    }

    public final int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent's size as is, and AT_MOST caps the default at it. Any other
        // mode (UNSPECIFIED) keeps defaultSize.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }

        return result;
    }

    public final void initFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);

        // When the attribute is absent, or attrs is null, the type defaults to 0 and the color to
        // white. Type 0 is the value that selects SimpleIndicator.
        indicatorType = a.getInt(R.styleable.AVLoadingIndicatorView_indicator, 0);
        indicatorColor = a.getColor(R.styleable.AVLoadingIndicatorView_indicator_color, Color.WHITE);

        // A TypedArray must be recycled once its values are read.
        a.recycle();

        paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Runs last because it chooses the indicator by the indicatorType read above.
        createIndicator();
    }
}
