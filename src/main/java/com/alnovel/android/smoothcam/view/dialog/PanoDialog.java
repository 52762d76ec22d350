package com.alnovel.android.smoothcam.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alnovel.android.smoothcam.R;

/**
 * Introduction card of the panorama mode, shown over the camera preview: how the gimbal turns for
 * the shots, a close button (tv_close) and "do not show again" (tv_do_not_show_again), which the
 * camera screen wires.
 */
public class PanoDialog extends FrameLayout {
    public PanoDialog(Context context) {
        this(context, null);
    }

    public PanoDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_pano_dialog, this, true);
    }
}
