/*
 * Checks how CameraConstants builds firmware server paths from model, version code and version
 * folder, and the names of the config and firmware files. It also checks the device ids that
 * getIdByIndex returns for five devices and for four.
 */
package com.alnovel.android.smoothcam.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Where VersionManager looks on the firmware server, and which device ids the upgrade order walks. */
public class FirmwarePathsTest {
    /**
     * setDevicesSize changes static state, so it is put back to 5 after each test to keep the
     * other test's view of the ids unchanged.
     */
    @After
    public void restore() {
        CameraConstants.setDevicesSize(5);
    }

    @Test
    public void serverPathsAndFileNames() {
        assertEquals("./firmware/MS70/0002/firmware.cfg",
                CameraConstants.getServerDir("MS70", "0002") + CameraConstants.getServerConfigFile(CameraConstants.FIRMWARE_PREF));
        // The version folder brings its own trailing slash. Firmware file numbers are two
        // lowercase hex digits, so 6 becomes "06" and 10 becomes "0a".
        assertEquals("./firmware/MS70/0002/v2/firmware_06.enc",
                CameraConstants.getServerPath("MS70", "0002", "v2/") + CameraConstants.getServerFirmFile(6));
        assertEquals("firmware_0a.enc", CameraConstants.getServerFirmFile(10));
    }

    @Test
    public void deviceIdsByIndex() {
        int[] five = new int[5], four = new int[4];
        for (int i = 0; i < 5; i++) five[i] = CameraConstants.getIdByIndex(i);
        CameraConstants.setDevicesSize(4); // version code 0003: no motor 1
        for (int i = 0; i < 4; i++) four[i] = CameraConstants.getIdByIndex(i);
        // With five devices id 5 is never returned. With four, id 2 is dropped as well and the
        // rest shift down one index.
        assertEquals("[1, 2, 3, 4, 6]", java.util.Arrays.toString(five));
        assertEquals("[1, 3, 4, 6]", java.util.Arrays.toString(four));
    }
}
