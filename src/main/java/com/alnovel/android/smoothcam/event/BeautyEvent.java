/*
 * Asks the camera screen to change its look: type 1 turns face beauty on (value 1) or off (0),
 * type 2 chooses the colour filter at index value, type 3 stores an exposure value.
 */
package com.alnovel.android.smoothcam.event;

public class BeautyEvent {

    private int type;
    private int value;

    public BeautyEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
