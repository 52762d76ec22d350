package com.alnovel.android.smoothcam.bean;

/**
 * One device's entry in the firmware server's release list (firmware.cfg, JSON array under
 * "devices_release_01", read with Gson): the device name and its current release, "a.b.c.d".
 */
public class UpdateInfo {
    private String name;
    private String currentversion;

    public String getName() {
        return name;
    }

    public String getCurrentversion() {
        return currentversion;
    }
}
