/*
 * Two-button prompt built as a ConstraintLayout. Its constructor inflates a layout holding a
 * title, a message and left and right buttons. Callers set text by resource id and attach their
 * own click listener to each button. The one-argument constructor does not inflate, so the setters
 * rely on the AttributeSet constructors.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.smoothcam.R;

public class DoubleButtonDialog extends ConstraintLayout{
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnLeft;
    private Button btnRight;

    public DoubleButtonDialog(Context context) {
        super(context);
    }

    public DoubleButtonDialog(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DoubleButtonDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the layout first lets the following findViewById calls resolve the dialog's
        // children.
        inflate(context, R.layout.widget_double_btn_dialog, DoubleButtonDialog.this);
        tvTitle = findViewById(R.id.dialog_title);
        tvMessage = findViewById(R.id.dialog_content);
        btnLeft = findViewById(R.id.dialog_left_btn);
        btnRight = findViewById(R.id.dialog_right_btn);
    }

    /**
     * Takes a string resource id, not a literal string.
     */
    public void setTitle(int resID){
        tvTitle.setText(resID);
    }

    public void setMessage(int resID){
        tvMessage.setText(resID);
    }

    /**
     * Hands the listener straight to the button, replacing any listener set earlier; passing null
     * leaves the button without a listener.
     */
    public void setBtnLeftClickListener(OnClickListener listener){
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRightClickListener(OnClickListener listener){
        btnRight.setOnClickListener(listener);
    }
}
