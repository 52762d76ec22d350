/*
 * EventBus event posted when an autofocus run ends. The lock type says what the focus was for:
 * 0 a tap on the preview (AE/AF are locked), 1 the centre focus of a shutter trigger, 2 release
 * of the lock.
 */
package com.ixnono.magicfilter.event;

public class FocusEvent {
    private final boolean success;
    private final int focusLockType;

    public FocusEvent(boolean success, int focusLockType) {
        this.success = success;
        this.focusLockType = focusLockType;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getFocusLockType() {
        return focusLockType;
    }
}
