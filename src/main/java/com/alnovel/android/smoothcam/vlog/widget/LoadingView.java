/*
 * A loading panel inflated from a layout that lets callers show or hide only its description text.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.smoothcam.R;

public class LoadingView extends ConstraintLayout {

    private TextView tv;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        // Both shorter constructors chain here with defStyle −1.
        this(context, attrs, -1);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.widget_vlog_loading, this);
        tv = (TextView) findViewById(R.id.tv_description);
    }

    /**
     * Takes VISIBLE, INVISIBLE or GONE and applies it to the description alone.
     */
    public void setTextVisibility(int visibility){
        tv.setVisibility(visibility);
    }
}
