package com.alnovel.android.smoothcam.bean;

import android.widget.TextView;

/**
 * The title of the camera screen's settings panel: the settings lists (CameraConstants) name the
 * list they build through it.
 */
public class Title {
    private final TextView textView;

    public Title(TextView textView) {
        this.textView = textView;
    }

    public void setTitle(String title) {
        if (textView != null) {
            textView.setText(title);
        }
    }
}
