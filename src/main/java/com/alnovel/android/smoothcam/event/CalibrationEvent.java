package com.alnovel.android.smoothcam.event;

import android.view.View;

/**
 * Progress of a gimbal calibration started from the camera screen (GimbalCalibrationFragment):
 * 1 the dialog's view, for the screen to rotate with the phone; 2 started; 3 succeeded; 4 failed.
 */
public class CalibrationEvent {
    public static final int TYPE_VIEW = 1;
    public static final int TYPE_START = 2;
    public static final int TYPE_SUCCESS = 3;
    public static final int TYPE_FAIL = 4;

    private final int type;
    private final View view;

    public CalibrationEvent(int type) {
        this(type, null);
    }

    public CalibrationEvent(int type, View view) {
        this.type = type;
        this.view = view;
    }

    public int getType() {
        return type;
    }

    public View getView() {
        return view;
    }
}
