/*
 * Portrait counterpart of DetailedLandVlogView, without a start button. It inflates its own
 * layout, offers setters for title, description, thumbnail, time text and masks, and lets the user
 * pick a horizontal or vertical transition. The pick is stored in the shared static
 * GlobalVariable.isHorizontalTransition and then mirrored into the two options' selected state.
 * Only the AttributeSet constructors inflate and look up children, so the setters need one of them
 * to have run.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.vlog.GlobalVariable;

public class DetailedVlogView extends ConstraintLayout implements View.OnClickListener{
    private TextView tvTitle;
    private TextView tvDescription;
    private Group ivMask;
    private View transparentMask;
    private Group groupTitle;
    private Group groupTransition;
    private TextView tvHorizontalTransition;
    private TextView tvVerticalTransition;
    private ImageView ivThumb;
    private TextView tvTime;

    public DetailedVlogView(Context context) {
        super(context);
    }

    public DetailedVlogView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DetailedVlogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before the lookups below, because the ids resolve only inside the
        // attached children.
        inflate(context, R.layout.widget_detailed_vlogview_portrait, DetailedVlogView.this);
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        ivMask = findViewById(R.id.group_mask);
        transparentMask = findViewById(R.id.transparent_mask);
        groupTitle = findViewById(R.id.title_group);
        groupTransition = findViewById(R.id.transition_group);
        tvHorizontalTransition = findViewById(R.id.tv_horizontal_transition);
        tvVerticalTransition = findViewById(R.id.tv_vertical_transition);
        ivThumb = findViewById(R.id.iv_thumb);
        tvTime = findViewById(R.id.tv_time);
        // This view handles both option clicks in onClick and tells them apart by view id.
        tvHorizontalTransition.setOnClickListener(this);
        tvVerticalTransition.setOnClickListener(this);
    }

    public void setTitle(int resID){
        tvTitle.setText(resID);
    }

    public void setDescription(int resID){
        tvDescription.setText(resID);
    }

    /**
     * Expects a View visibility constant, which is applied to every view the mask group
     * references.
     */
    public void setMaskVisibility(int visibility){
        ivMask.setVisibility(visibility);
    }

    /**
     * The title group becomes GONE and stops taking layout space. initTransition is called so the
     * options shown reflect the current flag.
     */
    public void showTransitionGroup(){
        groupTransition.setVisibility(VISIBLE);
        groupTitle.setVisibility(GONE);
        initTransition();
    }

    public void setThumb(Drawable drawable){
        ivThumb.setImageDrawable(drawable);
    }

    /**
     * Selected state comes only from the shared flag, so changing it elsewhere is not shown here
     * until this method runs again.
     */
    public void initTransition(){
        if (GlobalVariable.isHorizontalTransition) {
            tvHorizontalTransition.setSelected(true);
            tvVerticalTransition.setSelected(false);
        }else{
            tvHorizontalTransition.setSelected(false);
            tvVerticalTransition.setSelected(true);
        }
    }

    public void showTransparentMask(){
        transparentMask.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the mask's space in the layout.
     */
    public void dismissTransparentMask(){
        transparentMask.setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id fall through with the flag untouched, and only the redraw below
        // happens.
        switch (v.getId()) {
            case R.id.tv_horizontal_transition:
                GlobalVariable.isHorizontalTransition = true;
                break;
            case R.id.tv_vertical_transition:
                GlobalVariable.isHorizontalTransition=false;
                break;
        }
        initTransition();
    }

    public void setTvTime(String time) {
        tvTime.setText(time);
    }
}
