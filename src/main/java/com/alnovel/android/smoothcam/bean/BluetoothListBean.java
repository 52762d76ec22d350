package com.alnovel.android.smoothcam.bean;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the gimbal list: the device, its signal, and for the last connected one (isLatest)
 * the name stored for it.
 */
public class BluetoothListBean {
    public BluetoothDevice device;
    public boolean isLatest;
    public String name;
    public int rssi;
}
