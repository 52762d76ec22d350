package com.alnovel.android.smoothcam.bean;

/**
 * One row of the firmware screen: a device of the gimbal (main controller, motors, Bluetooth
 * module) with the firmware it runs, its bootloader, the newest firmware on the server and the
 * factory code. Versions are packed one byte each, "a.b.c.d" as 0xaabbccdd (the form the status
 * ack carries and DeviceDetailsAdapter prints).
 */
public class DeviceInfo {
    private String deviceName;
    private int deviceSoftVersion;
    private int bootloader;
    private boolean isBootLoader;
    private int deviceNewVersion;
    private String deviceFactory;

    /**
     * "a.b.c.d" (each part 0..255) as 0xaabbccdd; missing parts count as 0, text that is no
     * version gives 0 (unknown).
     */
    public static int packVersion(String version) {
        if (version == null) return 0;
        String[] parts = version.trim().split("\\.");
        if (parts.length > 4) return 0;
        int packed = 0;
        for (int i = 0; i < 4; i++) {
            int part = 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
                if (part < 0 || part > 255) return 0;
            }
            packed = packed << 8 | part;
        }
        return packed;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceSoftVersion() {
        return deviceSoftVersion;
    }

    public void setDeviceSoftVersion(int deviceSoftVersion) {
        this.deviceSoftVersion = deviceSoftVersion;
    }

    public int getBootloader() {
        return bootloader;
    }

    public void setBootloader(int bootloader) {
        this.bootloader = bootloader;
    }

    public void setIsBootLoader(boolean isBootLoader) {
        this.isBootLoader = isBootLoader;
    }

    public int getDeviceNewVersion() {
        return deviceNewVersion;
    }

    public void setDeviceNewVersion(int deviceNewVersion) {
        this.deviceNewVersion = deviceNewVersion;
    }

    public String getDeviceFactory() {
        return deviceFactory;
    }

    public void setDeviceFactory(String deviceFactory) {
        this.deviceFactory = deviceFactory;
    }

    /**
     * True when the device needs new firmware: it is stuck in its bootloader, or the server has a
     * newer version than the one it runs (versions compare unsigned, part by part).
     */
    public boolean getUpdate() {
        return isBootLoader || (deviceNewVersion != 0 && Integer.compareUnsigned(deviceNewVersion, deviceSoftVersion) > 0);
    }
}
