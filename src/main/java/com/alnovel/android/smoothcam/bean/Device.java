package com.alnovel.android.smoothcam.bean;

import android.bluetooth.BluetoothDevice;

/**
 * The gimbal the user chose (or the system paired), shared by the screens; null when none.
 */
public class Device {
    private static volatile BluetoothDevice bluetoothDevice;

    public static BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    public static void setBluetoothDevice(BluetoothDevice device) {
        bluetoothDevice = device;
    }
}
