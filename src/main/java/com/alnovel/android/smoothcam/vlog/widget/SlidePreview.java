/*
 * The surround-video hint shown during the countdown: the current camera picture (the camera
 * view's last preview frame) in a small frame, with a phone outline that travels along an arc
 * around it, the way the user should walk around the subject while the gimbal turns. It shows
 * itself for the animation and hides again at its end. In landscape (rotation 90) the picture is
 * turned to stay upright inside the turned screen.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ixnono.magicfilter.widget.MagicCameraView;

public class SlidePreview extends View {
    /** Matches the 3 s shooting countdown. */
    static final long ANIMATION_MS = 3000;
    /** The arc the phone travels, in degrees either side of straight ahead. */
    private static final float ARC_DEGREES = 60F;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint phonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap picture;
    private ValueAnimator animator;
    /** 0..1 along the arc. */
    private float progress;

    public SlidePreview(Context context) {
        this(context, null);
    }

    public SlidePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3F);
        framePaint.setColor(Color.WHITE);
        phonePaint.setStyle(Paint.Style.FILL);
        phonePaint.setColor(0xFFFFA000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2F);
        arcPaint.setColor(0x99FFFFFF);
        setVisibility(GONE);
    }

    /** Shows the hint with cameraView's current picture and plays the arc once. */
    public void startPhoneAnimation(MagicCameraView cameraView, int rotation) {
        Bitmap frame = cameraView == null ? null : cameraView.getPreviewThumbnail();
        if (frame != null && rotation == 90) {
            Matrix m = new Matrix();
            m.postRotate(-90);
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
        }
        picture = frame;
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The picture: the middle of the view, half its width.
        float pw = w / 2F, ph = h / 2F;
        RectF box = new RectF((w - pw) / 2F, h * 0.1F, (w + pw) / 2F, h * 0.1F + ph);
        if (picture != null) {
            canvas.drawBitmap(picture, null, box, null);
        }
        canvas.drawRect(box, framePaint);
        // The walk: an arc below the picture, centred on it.
        float cx = w / 2F, cy = box.centerY();
        float r = Math.min(w / 2F, h - cy) * 0.85F;
        RectF arc = new RectF(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arc, 90F - ARC_DEGREES, 2 * ARC_DEGREES, false, arcPaint);
        // The phone: from one end of the arc to the other.
        double a = Math.toRadians(90F + ARC_DEGREES - 2 * ARC_DEGREES * progress);
        float px = cx + (float) (r * Math.cos(a)), py = cy + (float) (r * Math.sin(a));
        float s = Math.max(8F, r / 8F);
        canvas.drawRoundRect(new RectF(px - s / 2F, py - s, px + s / 2F, py + s), s / 4F, s / 4F, phonePaint);
    }
}
