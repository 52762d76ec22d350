package com.alnovel.android.smoothcam.event;

/**
 * A gimbal chosen in the device list dialog (DeviceListFragment); the camera screen connects to
 * the device at this address.
 */
public class BleEvent {
    private final String address;

    public BleEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
