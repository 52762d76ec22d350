/*
 * Draws the picture through an image matrix made of two parts: fit, which scales the drawable to
 * sit centred in the view, followed by user, which gathers zoom, drag and rotation from gestures.
 * Each change to either calls apply, which multiplies them into shown and hands it to the view.
 * scale follows the user zoom and stays between 1 and maxScale. A new drawable or a new view size
 * refits and drops all gestures.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView for viewing a picture: fitted in the view, and once enable() is called, pinch
 * zooms it (up to setMaxScale times the fitted size), a finger drags it, a double tap zooms in or
 * back to fit; after enableRotate(), two fingers turning also turn the picture.
 */
public class PhotoView extends AppCompatImageView {
    private static final float DOUBLE_TAP_SCALE = 2f;
    /**
     * fit maps drawable pixels into the view, user holds the gestures in view coordinates, and
     * shown is their product, reused on every apply.
     */
    private final Matrix fit = new Matrix();
    private final Matrix user = new Matrix();
    private final Matrix shown = new Matrix();
    private boolean zoomEnabled;
    private boolean rotateEnabled;
    private float maxScale = 3f;
    /**
     * Zoom of user relative to the fitted size; 1 means fitted.
     */
    private float scale = 1f;
    /**
     * Angle in degrees between the two fingers at the previous two-finger event.
     */
    private float lastAngle;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the image draw with setImageMatrix, which every gesture relies on.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // scale times the step factor is the new absolute zoom; zoomTo clamps it.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging only moves a zoomed-in picture.
                if (scale > 1f) {
                    // The scroll distances point against the finger's movement, so they are
                    // negated to make the picture follow it.
                    user.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    user.reset();
                    scale = 1f;
                    apply();
                } else {
                    zoomTo(Math.min(DOUBLE_TAP_SCALE, maxScale), e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** Turns on zoom, drag and double tap. */
    public void enable() {
        zoomEnabled = true;
    }

    /** Turns on two-finger rotation (with enable()). */
    public void enableRotate() {
        rotateEnabled = true;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may set a drawable before these final fields are assigned, so
        // refit waits until they exist.
        if (fit != null && user != null && shown != null) {
            refit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // lastAngle is updated on every two-finger event, including the second finger going down,
        // so the first move turns only by the change since then.
        if (rotateEnabled && event.getPointerCount() == 2) {
            float angle = angle(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The turn pivots on the midpoint between the two fingers.
                user.postRotate(angle - lastAngle, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                apply();
            }
            lastAngle = angle;
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private void zoomTo(float target, float x, float y) {
        // Clamp to [1, maxScale] and scale by the ratio: at scale 2 a target of 4 with maxScale 3
        // becomes 3, a step of 1.5.
        float next = Math.max(1f, Math.min(maxScale, target));
        user.postScale(next / scale, next / scale, x, y);
        scale = next;
        // Back at 1, user is cleared so any drag or rotation left over is dropped and the picture
        // sits fitted.
        if (scale == 1f) {
            user.reset();
        }
        apply();
    }

    /** Fits the picture inside the view, centred, and drops any zoom. */
    private void refit() {
        Drawable d = getDrawable();
        user.reset();
        scale = 1f;
        fit.reset();
        // Before layout or with no usable drawable, fit stays identity; onSizeChanged refits once
        // the view has a size.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            fit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        // fit comes first, so the user gestures apply in view coordinates on top of the fitted
        // picture.
        shown.set(fit);
        shown.postConcat(user);
        setImageMatrix(shown);
    }
}
