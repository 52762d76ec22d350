/*
 * A settings row was tapped: position is the row, type says which page to open (1 camera option
 * list, 2 gimbal option list, 3 manual exposure, 5 live tracking).
 */
package com.alnovel.android.smoothcam.event;

public class SettingEvent {

    private int positon;
    private int type;

    public SettingEvent(int positon, int type) {
        this.positon = positon;
        this.type = type;
    }

    public int getPositon() {
        return positon;
    }

    public int getType() {
        return type;
    }
}
