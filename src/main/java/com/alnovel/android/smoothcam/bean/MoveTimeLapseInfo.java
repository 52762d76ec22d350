package com.alnovel.android.smoothcam.bean;

import android.graphics.Bitmap;

import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;

/**
 * One row of the moving time-lapse key-frame list: the preview picture taken when the point was
 * marked, its stop time and speed (picker indexes, as in Location), whether it is the selected row,
 * and the gimbal status push current when it was added.
 */
public class MoveTimeLapseInfo {
    private Bitmap bitmap;
    private int time;
    private int speed;
    private boolean select;
    private CommProtocolCmd.appPush appPush;

    public MoveTimeLapseInfo() {
    }

    public MoveTimeLapseInfo(Bitmap bitmap, int time, int speed, boolean select) {
        this.bitmap = bitmap;
        this.time = time;
        this.speed = speed;
        this.select = select;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public CommProtocolCmd.appPush getAppPush() {
        return appPush;
    }

    public void setAppPush(CommProtocolCmd.appPush appPush) {
        this.appPush = appPush;
    }
}
