/*
 * Posted when a camera mode is chosen: with photography set, the position picks photo, video or
 * vlog; otherwise it picks a mode inside the list shown (photo or video modes).
 */
package com.alnovel.android.smoothcam.event;

public class CameraModeEvent {

    private int position;
    private boolean photography;

    public CameraModeEvent(int position, boolean photography) {
        this.position = position;
        this.photography = photography;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPhotography() {
        return photography;
    }
}
