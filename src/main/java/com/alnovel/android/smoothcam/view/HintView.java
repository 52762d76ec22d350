/*
 * Builds its one child in code: a centred white text line on a hint background, wrapped to its
 * content and centred in the frame.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;

/**
 * Hint shown over the preview while a time-lapse is being shot: keep the phone and the gimbal
 * where they are.
 */
public class HintView extends FrameLayout {
    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = new TextView(context);
        text.setText(R.string.time_lapse_hint);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.bg_camera_hint);
        // Padding is 8 dp vertically and twice that sideways: at density 2 that is 16 px top and
        // bottom and 32 px left and right.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
