package app.ui.base.widget.loading;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws and animates a loading figure inside its target view.
 */
public abstract class Indicator {

    /**
     * Must be set before start or draw, since both use it.
     */
    public View target;

    public void setTarget(View target) {
        this.target = target;
    }

    public abstract void start();

    public abstract void draw(Canvas canvas, Paint paint);
}
