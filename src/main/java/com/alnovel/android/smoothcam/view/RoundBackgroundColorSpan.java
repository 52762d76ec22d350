/*
 * Span that draws its text at 80% of the text size on a rounded rectangle of bgColor, with 10 px
 * padding on each side. getSize reserves the width that draw fills.
 */
package com.alnovel.android.smoothcam.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {
    private int bgColor, textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Text width at 80% size plus 20 px of padding, so a run that measures 100 px still takes
        // 100 px.
        return (int) (paint.measureText(text, start, end)*0.8f + 20);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(bgColor);
        // The text is measured after it is shrunk, so the rectangle's width matches getSize.
        paint.setTextSize(paint.getTextSize() * 0.8f);

        RectF rect = new RectF(x, top - 2, x + (int) paint.measureText(text, start, end) + 20, bottom - 2);
        canvas.drawRoundRect(rect, 5, 5, paint);

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + 10, y - 2, paint);
        paint.setColor(color);

    }

}
