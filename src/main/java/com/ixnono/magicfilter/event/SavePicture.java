/*
 * EventBus event about a photo being taken: type 1 while it is being saved, 2 when saving has
 * ended (done or failed).
 */
package com.ixnono.magicfilter.event;

public class SavePicture {
    private final int type;

    public SavePicture(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
