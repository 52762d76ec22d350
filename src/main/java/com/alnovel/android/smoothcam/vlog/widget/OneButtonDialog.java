/*
 * An inline panel with one button that by default hides the whole panel when tapped. Callers may
 * replace that tap handler.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.smoothcam.R;

public class OneButtonDialog extends ConstraintLayout implements View.OnClickListener {

    private TextView tvBtn;

    public OneButtonDialog(Context context) {
        this(context, null);
    }

    public OneButtonDialog(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OneButtonDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.widget_one_button_dialog, this);
        tvBtn = (TextView) findViewById(R.id.tv_btn);
        tvBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                // GONE removes the panel from layout as well as hiding it.
                this.setVisibility(GONE);
                break;
        }
    }

    /**
     * The given listener replaces the view's own onClick on the button. After this call, a tap
     * hides the panel only if the new listener does so.
     */
    public void setOnButtonClickListener(OnClickListener clickListener){
        tvBtn.setOnClickListener(clickListener);
    }

}
