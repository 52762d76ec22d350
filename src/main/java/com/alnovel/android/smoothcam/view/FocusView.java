package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnovel.android.smoothcam.event.BeautyEvent;
import com.ixnono.magicfilter.camera.CameraEngine;

import org.greenrobot.eventbus.EventBus;

/**
 * Focus ring drawn where the preview was tapped, with an exposure scale beside it. Dragging moves
 * the scale's mark: every EXPO_STEP_PX of drag is one step of exposure compensation, within the
 * camera's range, counted from the value saved when the last drag ended. The exposure goes to the
 * camera (with beauty off) and to the camera screen (BeautyEvent 3), which reapplies it when beauty
 * is switched off. The scale lies along the screen's long side in portrait and turns with the phone.
 */
public class FocusView extends View {
    static final int EXPO_STEP_PX = 20;
    private static final float DIMMED_ALPHA = 0.5f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float x = -1;
    private float y = -1;
    private volatile boolean portrait = true;
    private int savedExpo;
    private int expo;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringPaint.setColor(Color.rgb(0xFF, 0xC4, 0x00));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        scalePaint.setColor(Color.rgb(0xFF, 0xC4, 0x00));
        scalePaint.setStrokeWidth(2 * density);
    }

    /** Turns the exposure scale with the phone; callable from any thread. */
    public void updateAngle(boolean portrait) {
        this.portrait = portrait;
        postInvalidate();
    }

    /** Back to no compensation: the mark in the middle of the scale. */
    public void resetExpo() {
        savedExpo = 0;
        expo = 0;
        setAlpha(1f);
        invalidate();
    }

    /**
     * A drag of delta pixels from where the last drag ended (positive raises exposure).
     */
    public void updateExpo(int delta, boolean portrait, int beauty) {
        this.portrait = portrait;
        int max = CameraEngine.getMaxExpo();
        int min = CameraEngine.getMinExpo();
        expo = Math.max(min, Math.min(max, savedExpo + delta / EXPO_STEP_PX));
        if (beauty == 0) {
            CameraEngine.handleExpo(expo);
        }
        EventBus.getDefault().post(new BeautyEvent(3, expo));
        setAlpha(1f);
        invalidate();
    }

    /** The current exposure becomes the base of the next drag. */
    public void saveExpo() {
        savedExpo = expo;
    }

    /** Centres the ring on (x, y) of the preview. */
    public void updatePos(float x, float y, boolean portrait) {
        this.x = x;
        this.y = y;
        this.portrait = portrait;
        setAlpha(1f);
        invalidate();
    }

    /** Dims the ring once it has been left alone for a while. */
    public void setAlpha() {
        setAlpha(DIMMED_ALPHA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (x < 0 || y < 0) return;
        float radius = 36 * density;
        canvas.drawCircle(x, y, radius, ringPaint);
        float half = 60 * density;
        float offset = radius + 16 * density;
        int range = Math.max(1, Math.max(CameraEngine.getMaxExpo(), -CameraEngine.getMinExpo()));
        float mark = -expo * half / range;
        if (portrait) {
            canvas.drawLine(x + offset, y - half, x + offset, y + half, scalePaint);
            canvas.drawCircle(x + offset, y + mark, 6 * density, scalePaint);
        } else {
            canvas.drawLine(x - half, y + offset, x + half, y + offset, scalePaint);
            canvas.drawCircle(x - mark, y + offset, 6 * density, scalePaint);
        }
    }
}
