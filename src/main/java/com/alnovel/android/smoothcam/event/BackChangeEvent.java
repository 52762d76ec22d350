package com.alnovel.android.smoothcam.event;

/**
 * The device tab's popup opened (type 1) or closed (type 2): the main screen shades its status bar.
 */
public class BackChangeEvent {
    private final int type;

    public BackChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
