/*
 * A gimbal setting action for the camera screen. type 1 hands over a view to turn with the phone,
 * 2 and 3 open the automatic and manual roll trim panels, 4 the calibration dialog, 6 and 7 report
 * that the gimbal is not connected.
 */
package com.alnovel.android.smoothcam.event;

import android.view.View;

public class SettingGimbalEvent {

    private int type;
    private View view;

    public SettingGimbalEvent(int type) {
        this.type = type;
    }

    public SettingGimbalEvent(int type, View view) {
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
