/*
 * The flash mode to show and apply: 0 off, 1 on, 2 auto, 3 torch.
 */
package com.alnovel.android.smoothcam.event;

public class FlashEvent {

    private int flashMode;

    public FlashEvent(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getFlashMode() {
        return flashMode;
    }
}
