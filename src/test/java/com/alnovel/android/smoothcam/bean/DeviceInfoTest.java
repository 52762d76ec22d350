/*
 * Checks that DeviceInfo.packVersion puts each dotted part of a version into one byte of an int
 * and returns 0 for anything it cannot pack. It also checks that getUpdate compares packed device
 * and server versions unsigned and always reports an update in bootloader mode.
 */
package com.alnovel.android.smoothcam.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceInfoTest {
    @Test
    public void packsServerVersionsAsTheStatusAckDoes() {
        // "a.b.c.d" one byte each, as firmware_app carries it and DeviceDetailsAdapter prints it.
        assertEquals(0x01020304, DeviceInfo.packVersion("1.2.3.4"));
        // Parts fill from the high byte down, so three parts leave the low byte 0. A top byte of
        // 255 makes the int negative.
        assertEquals(0xFF000A00, DeviceInfo.packVersion("255.0.10"));
        // A part above 255 does not fit in its byte, so the whole version packs to 0, like a
        // non-number part or null.
        assertEquals(0, DeviceInfo.packVersion("1.256.0.0"));
        assertEquals(0, DeviceInfo.packVersion("1.2.x.4"));
        assertEquals(0, DeviceInfo.packVersion(null));
    }

    @Test
    public void needsUpdateWhenServerIsNewerOrDeviceIsInItsBootloader() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceSoftVersion(DeviceInfo.packVersion("1.2.3.4"));
        // Only the device version is set, so no server version is known and no update is reported.
        assertFalse(info.getUpdate()); // no server version known
        info.setDeviceNewVersion(DeviceInfo.packVersion("1.2.3.4"));
        assertFalse(info.getUpdate());
        info.setDeviceNewVersion(DeviceInfo.packVersion("200.0.0.0")); // compares unsigned
        assertTrue(info.getUpdate());
        info.setDeviceNewVersion(DeviceInfo.packVersion("1.2.3.3"));
        assertFalse(info.getUpdate());
        info.setIsBootLoader(true);
        assertTrue(info.getUpdate());
    }
}
