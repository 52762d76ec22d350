/*
 * Posted by ModeItemAdapter when a camera sub-mode item (timer, panorama or burst option) is
 * tapped; carries the item's position in the list.
 */
package com.alnovel.android.smoothcam.event;

public class CameraItemEvent {

    private int position;

    public CameraItemEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
