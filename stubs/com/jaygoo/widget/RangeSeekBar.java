/*
 * Stand-in for RangeSeekBar (com.jaygoo.widget, the "RangeSeekBar" library), which is not served
 * here. Only what the camera screen uses: a single-thumb bar over a float range (setRange), a
 * value set by code (setValue; the left value is the thumb) and a listener told of changes, from
 * code and from dragging the thumb, and of the start and end of a drag.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
    }

    private float minValue = 0;
    private float maxValue = 100;
    private float leftValue;
    private float rightValue = 100;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Reads none of the library's own XML attributes (mode, range, colours, thumb), unlike the
        // real view; only View's attributes take effect, and the range stays 0 to 100 until
        // setRange is called.
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** The range the values are kept in; values outside it are pulled inside. */
    public void setRange(float min, float max) {
        if (max <= min) {
            throw new IllegalArgumentException("max must be greater than min: " + min + ", " + max);
        }
        minValue = min;
        maxValue = max;
        setValue(leftValue, rightValue);
    }

    public void setValue(float left, float right) {
        leftValue = clamp(left);
        rightValue = Math.max(leftValue, clamp(right));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float thumbRadius() {
        return Math.min(getHeight() / 2f, 12 * getResources().getDisplayMetrics().density);
    }

    private float valueToX(float value) {
        float r = thumbRadius();
        return r + (getWidth() - 2 * r) * (value - minValue) / (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = thumbRadius();
        // Draws fixed grey and white shapes in place of the library's configurable thumb drawable,
        // progress colours and tick marks.
        float x = valueToX(leftValue);
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(r, cy, x, cy, paint);
        canvas.drawCircle(x, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // Always reports the left thumb: this stub has a single thumb, while the real
                    // library also offers a right thumb in range mode.
                    listener.onStartTrackingTouch(this, true);
                }
                dragTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void dragTo(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        float fraction = width > 0 ? (x - r) / width : 0;
        float value = clamp(minValue + fraction * (maxValue - minValue));
        if (value == leftValue) {
            return;
        }
        leftValue = value;
        rightValue = Math.max(rightValue, leftValue);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }
}
