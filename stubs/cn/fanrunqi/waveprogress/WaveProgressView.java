/*
 * Stand-in for WaveProgressView (cn.fanrunqi:waveprogress), written from its callers: a circle
 * filled with water up to the current progress (0..100), a wave on its surface, and a text in the
 * middle in the colour and size set with setText.
 */
package cn.fanrunqi.waveprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a dark disc filled from the bottom up to the current percent, with a wave that redraws
 * every 50 ms while the level lies strictly between 0 and 100. This stub reads no XML attributes,
 * and only setText changes the text style.
 */
public class WaveProgressView extends View {
    private static final int MAX = 100;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private int current;
    private String text = "";
    private float phase;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFF2B2B2B);
        wavePaint.setColor(0xFF02B9FF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36);
    }

    /** Progress (clamped to 0..100) and the text shown over it. */
    public void setCurrent(int current, String text) {
        this.current = Math.max(0, Math.min(MAX, current));
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** Text colour ("#rrggbb") and size in pixels. */
    public void setText(String color, int size) {
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size);
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f;
        float cx = w / 2f, cy = h / 2f;
        canvas.drawCircle(cx, cy, r, circlePaint);
        float level = cy + r - 2 * r * current / MAX;
        float amplitude = current == 0 || current == MAX ? 0 : r / 12;
        wave.reset();
        wave.moveTo(cx - r, level);
        for (float x = cx - r; x <= cx + r; x += 4) {
            wave.lineTo(x, level + amplitude * (float) Math.sin((x - cx) / r * Math.PI * 2 + phase));
        }
        wave.lineTo(cx + r, cy + r);
        wave.lineTo(cx - r, cy + r);
        wave.close();
        canvas.save();
        Path clip = new Path();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        if (amplitude > 0) {
            phase += 0.2f;
            postInvalidateDelayed(50);
        }
    }
}
