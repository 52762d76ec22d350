/*
 * Measuring and drawing both work from the label's text bounds and a fixed 24 dp icon size. The
 * measured height holds the icon plus two label heights. Each draw shrinks the icon to fit the
 * space left, centres it, picks and tints the drawable from iconSelect, and sets the label's
 * baseline under the icon. setIconSelect only stores the state and requests a redraw, so the
 * colours change on the next onDraw.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alnovel.android.smoothcam.R;

/**
 * A bottom-bar tab: an icon over a label. Selected, it shows tab_icon_selected (or tab_icon
 * tinted with tab_color when there is none) and a label in tab_color; unselected, the icon and
 * label are grey. Attributes: tab_icon, tab_icon_selected, tab_text, tab_text_size, tab_color.
 */
public class ChangeColorIconWithTextView extends View {
    private static final int UNSELECTED_COLOR = Color.parseColor("#ff8a8a8a");

    private Drawable icon;
    private Drawable selectedIcon;
    private String text = "";
    private int color = Color.parseColor("#ff02b9ff");
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private boolean iconSelect;

    public ChangeColorIconWithTextView(Context context) {
        this(context, null);
    }

    public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 11 sp is the label size used when the layout gives no tab_text_size.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconWithTextView);
            icon = a.getDrawable(R.styleable.ChangeColorIconWithTextView_tab_icon);
            selectedIcon = a.getDrawable(R.styleable.ChangeColorIconWithTextView_tab_icon_selected);
            String t = a.getString(R.styleable.ChangeColorIconWithTextView_tab_text);
            text = t == null ? "" : t;
            textSize = a.getDimension(R.styleable.ChangeColorIconWithTextView_tab_text_size, textSize);
            color = a.getColor(R.styleable.ChangeColorIconWithTextView_tab_color, color);
            a.recycle();
        }
        textPaint.setTextSize(textSize);
        setClickable(true);
    }

    /** Shows the tab as the current one (true) or not. */
    public void setIconSelect(boolean select) {
        iconSelect = select;
        // The View's own selected state follows too, so state-list backgrounds track the tab.
        setSelected(select);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int iconSize = iconSize();
        int w = Math.max(iconSize, textBounds.width()) + getPaddingLeft() + getPaddingRight();
        // Two label heights leave room for the label and a gap, e.g. a 48 px icon and 20 px text
        // bounds give 88 px plus padding.
        int h = iconSize + textBounds.height() * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private int iconSize() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.height();
        int available = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight * 2;
        // The icon is the smallest of 24 dp, the height left after the two label heights, and the
        // width. It never goes below 0 when the view is too short.
        int size = Math.max(0, Math.min(iconSize(), Math.min(available, getWidth())));
        int left = (getWidth() - size) / 2;
        // Any spare height is split above and below the icon, so it sits centred in its space.
        int top = getPaddingTop() + Math.max(0, (available - size) / 2);
        Drawable d = iconSelect && selectedIcon != null ? selectedIcon : icon;
        if (d != null) {
            // The drawable is mutated first so the colour filter set here stays on this view's
            // copy and not on other users of the same resource.
            d = d.mutate();
            // With no selected drawable, the plain icon is tinted tab_color; a selected drawable
            // keeps its own colours (cleared filter below).
            if (iconSelect && selectedIcon == null) {
                d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            } else if (!iconSelect) {
                d.setColorFilter(new PorterDuffColorFilter(UNSELECTED_COLOR, PorterDuff.Mode.SRC_IN));
            } else {
                d.clearColorFilter();
            }
            d.setBounds(left, top, left + size, top + size);
            d.draw(canvas);
        }
        textPaint.setColor(iconSelect ? color : UNSELECTED_COLOR);
        float x = (getWidth() - textPaint.measureText(text)) / 2f;
        // The baseline is one and a half label heights below the icon, leaving about half a label
        // height of gap above the text.
        float y = top + size + textHeight * 1.5f;
        canvas.drawText(text, x, y, textPaint);
    }
}
