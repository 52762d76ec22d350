/*
 * Custom ConstraintLayout card that inflates a landscape layout and offers setters for title,
 * description, thumbnail, time text, masks and a start-button callback. Two text options pick a
 * horizontal or vertical transition. Clicking one writes the static
 * GlobalVariable.isHorizontalTransition, and initTransition then redraws the selected state from
 * that flag, so every view reading it shows the same choice. showTransitionGroup swaps the title
 * group for the transition group. Only the constructors taking an AttributeSet inflate the layout
 * and look up children, so the setters rely on one of those having run.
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

public class DetailedLandVlogView extends ConstraintLayout implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvStart;
    private Group ivMask;
    private View transparentMask;
    private Group groupTitle;
    private Group groupTransition;
    private TextView tvHorizontalTransition;
    private TextView tvVerticalTransition;
    private ImageView ivThumb;
    private TextView tvTime;

    public DetailedLandVlogView(Context context) {
        super(context);
    }

    public DetailedLandVlogView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DetailedLandVlogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout's children to this view, so it must come before the findViewById
        // lookups below or they would find nothing.
        inflate(context, R.layout.widget_detailed_vlogview_land, DetailedLandVlogView.this);
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        tvStart = findViewById(R.id.tv_start);
        ivMask = findViewById(R.id.group_mask);
        transparentMask = findViewById(R.id.transparent_mask);
        groupTitle = findViewById(R.id.title_group);
        groupTransition = findViewById(R.id.transition_group);
        tvHorizontalTransition = findViewById(R.id.tv_horizontal_transition);
        tvVerticalTransition = findViewById(R.id.tv_vertical_transition);
        ivThumb = findViewById(R.id.iv_thumb);
        // Both options share this view's onClick, which tells them apart by view id.
        tvHorizontalTransition.setOnClickListener(this);
        tvVerticalTransition.setOnClickListener(this);
        tvTime = findViewById(R.id.tv_time);
    }

    public void setTitle(int resID){
        tvTitle.setText(resID);
    }

    public void setDescription(int resID){
        tvDescription.setText(resID);
    }

    /**
     * The listener is captured by the anonymous click handler, so a null listener only fails
     * later, when the start text is tapped.
     */
    public void setStartClickListener(StartClickListener listener){
        tvStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStartClick();
            }
        });
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, and applies it to every view the
     * mask group references.
     */
    public void setMaskVisibility(int visibility){
        ivMask.setVisibility(visibility);
    }

    /**
     * Hiding the title group with GONE frees its layout space. The selection is refreshed so the
     * newly shown options match the shared flag.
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
     * Exactly one option is always selected: horizontal when the flag is true, vertical otherwise.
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
     * INVISIBLE hides the mask but keeps its layout space, unlike GONE.
     */
    public void dismissTransparentMask(){
        transparentMask.setVisibility(INVISIBLE);
    }

    public interface StartClickListener{
        void onStartClick();
    }

    @Override
    public void onClick(View v) {
        // Any other id leaves the flag unchanged, but the selection is still redrawn below.
        switch (v.getId()) {
            case R.id.tv_horizontal_transition:
                GlobalVariable.isHorizontalTransition = true;
                break;
            case R.id.tv_vertical_transition:
                GlobalVariable.isHorizontalTransition=false;
                break;
        }
        // Runs after the flag write so the highlight follows the new value. For example, tapping
        // vertical sets the flag to false, and the vertical option then becomes the selected one.
        initTransition();
    }

    public void setTvTime(String time) {
        tvTime.setText(time);
    }
}
