/*
 * A choice made in a camera or gimbal setting list. type says which setting (1 mad-dog notices,
 * 2 white balance, 3 grid, 4 gimbal scene mode, 5 follow mode) and position the option chosen.
 */
package com.alnovel.android.smoothcam.event;

public class SelectEvent {

    private int type;
    private int position;

    public SelectEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
