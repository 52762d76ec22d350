/*
 * Recording indicator that inflates its layout into itself, shows caller-supplied time and storage
 * strings, and blinks a dot. Visibility changes drive the dot: becoming visible starts the looping
 * fade, any other state ends it.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.smoothcam.R;

public class TimeView extends ConstraintLayout {

  private ValueAnimator mAnimator;
  private ImageView mIvRedSpot;
  private TextView mTvFrameRate;
  private TextView mTvResolution;
  private TextView mTvTime;
  private TextView mTvStorage;

  public TimeView(@NonNull Context context) {
    this(context, null);
  }

  public TimeView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public TimeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Passing this as root attaches the layout's children to this view, so the findViewById
    // lookups below can find them.
    ViewGroup.inflate(context, R.layout.widget_vlog_timeview, this);
    mIvRedSpot = findViewById(R.id.iv_red_spot);
    mTvTime = findViewById(R.id.tv_time);
    mTvStorage = findViewById(R.id.tv_storage);

    // Endless fade-in of the recording dot
    mAnimator = ObjectAnimator.ofFloat(mIvRedSpot, "alpha", 0, 1);
    mAnimator.setDuration(1000);
    // -1 equals ValueAnimator.INFINITE, and with the default restart mode alpha snaps back to 0
    // after each one-second pass, giving a blink.
    mAnimator.setRepeatCount(-1);
  }

  public void setStorage(String storage) {
    mTvStorage.setText(storage);
  }

  public void setTime(String time) {
    mTvTime.setText(time);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      mAnimator.start();
    } else {
      // end() stops the loop and sets alpha to the final value 1 rather than leaving the dot
      // mid-fade.
      mAnimator.end();
    }
  }
}
