/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView): a small loading
 * indicator, three bars pulsing in turn while the view is shown and visible.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final int BARS = 3;
    private static final long PERIOD_MS = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shown = true;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Always draws white bars: the library's indicatorName and indicatorColor attributes,
        // which choose among its many indicator styles and set their colour, are ignored here.
        paint.setColor(Color.WHITE);
    }

    /** Starts the animation (and makes the view visible). */
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = w / BARS;
        float barWidth = slot * 0.6f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            // Each bar's height follows a sine wave, a third of a period behind the previous one.
            double phase = 2 * Math.PI * (((now + i * PERIOD_MS / BARS) % PERIOD_MS) / (double) PERIOD_MS);
            float scale = 0.3f + 0.7f * (float) (0.5 + 0.5 * Math.sin(phase));
            float barHeight = h * scale;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            float top = getPaddingTop() + (h - barHeight) / 2;
            canvas.drawRect(left, top, left + barWidth, top + barHeight, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
