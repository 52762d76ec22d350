/*
 * Draws a see-through white composition guide over whatever lies beneath, sized to the view's
 * current width and height on every draw. setShape stores the choice and invalidates, so onDraw
 * redraws with the new shape. Thirds, a small centre cross, or thirds plus both corner-to-corner
 * diagonals are drawn; any other value draws nothing.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Composition grid drawn over the camera preview. Shapes as in the grid setting: 1 lines (thirds),
 * 2 centre point, 3 diagonals (thirds and both diagonals); 0 draws nothing.
 */
public class GriddingView extends View {
    public static final int SHAPE_NONE = 0;
    public static final int SHAPE_LINES = 1;
    public static final int SHAPE_CENTER = 2;
    public static final int SHAPE_DIAGONAL = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shape = SHAPE_NONE;

    public GriddingView(Context context) {
        this(context, null);
    }

    public GriddingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0xB0 of 0xFF leaves the white lines partly transparent so the preview shows
        // through.
        paint.setColor(Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
        // The stroke is 2 dp in pixels: at density 3 the lines are 6 px wide.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        switch (shape) {
            case SHAPE_LINES:
                drawThirds(canvas, w, h);
                break;
            case SHAPE_CENTER:
                // Each arm of the cross is one twentieth of the shorter side: 1080 x 1920 gives 54
                // px, a cross 108 px across.
                float arm = Math.min(w, h) / 20;
                canvas.drawLine(w / 2 - arm, h / 2, w / 2 + arm, h / 2, paint);
                canvas.drawLine(w / 2, h / 2 - arm, w / 2, h / 2 + arm, paint);
                break;
            case SHAPE_DIAGONAL:
                drawThirds(canvas, w, h);
                canvas.drawLine(0, 0, w, h, paint);
                canvas.drawLine(w, 0, 0, h, paint);
                break;
            default:
                break;
        }
    }

    private void drawThirds(Canvas canvas, float w, float h) {
        // i = 1 and 2 give the lines at one and two thirds: a width of 900 puts them at x = 300
        // and 600.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
