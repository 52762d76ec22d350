/*
 * A vlog entry card inflated from a layout with a title, a click hint, a time label and a masking
 * group. Callers toggle the hint and mask, and isMaskVisible mirrors the mask state.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.alnovel.android.smoothcam.R;

public class SimpleVlogView extends ConstraintLayout {

    /**
     * Starts true. After any setMaskVisibility call it is true only for VISIBLE, so INVISIBLE and
     * GONE both give false.
     */
    public boolean isMaskVisible = true;
    private TextView tvTitle;
    private TextView tvClick;
    private Group groupMask;
    private TextView tvTime;

    public SimpleVlogView(Context context) {
        this(context, null);
    }

    public SimpleVlogView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SimpleVlogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.widget_simple_vlogview, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvClick = (TextView) findViewById(R.id.tv_click);
        groupMask = (Group) findViewById(R.id.group_mask);
        tvTime = (TextView) findViewById(R.id.tv_time);
    }

    public void setClickVisibility(int visibility){
        tvClick.setVisibility(visibility);
    }

    public void setMaskVisibility(int visibility){
        // A ConstraintLayout Group applies this visibility to every view it references.
        groupMask.setVisibility(visibility);
        isMaskVisible = visibility == VISIBLE;
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setTitle(int resId){
        tvTitle.setText(resId);
    }

    public void setTvTime(String time){
        tvTime.setText(time);
    }
}
