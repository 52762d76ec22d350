/*
 * Parses raw BLE advertisement bytes into length-type-data structures and looks up manufacturer
 * data by company id.
 */
package utils.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Manufacturer data as DeviceListFragment reads it from raw advertisements (id 89, "JC..."). */
public class ScanRecordTest {

    @Test
    public void findsManufacturerDataById() {
        // Each length byte counts the type byte plus the data. Type 0xFF starts with a
        // little-endian company id: 0x59, 0x00 gives 89. A zero length ends the records.
        byte[] raw = {
                0x02, 0x01, 0x06,                               // flags
                0x05, 0x09, 'J', 'C', 'R', 'O',                 // name
                0x06, (byte) 0xFF, 0x59, 0x00, 'J', 'C', 0x01,  // company 0x0059 = 89
                0x00, 0x00, 0x00                                // padding
        };
        ScanRecord record = ScanRecord.parseFromBytes(raw);
        assertArrayEquals(new byte[]{'J', 'C', 0x01}, record.getManufacturerSpecificData(89));
        // 0x5900 is the big-endian reading of the id bytes, and it must not match.
        assertNull(record.getManufacturerSpecificData(0x5900));
    }

    @Test
    public void truncatedStructureKeepsWhatCameBefore() {
        // The second structure claims 9 bytes but only 2 remain. Parsing stops there, and the
        // first structure's data is still kept.
        byte[] raw = {0x04, (byte) 0xFF, 0x59, 0x00, 'J', 0x09, (byte) 0xFF, 0x01};
        ScanRecord record = ScanRecord.parseFromBytes(raw);
        assertArrayEquals(new byte[]{'J'}, record.getManufacturerSpecificData(89));
        assertNull(record.getManufacturerSpecificData(1));
        // Null input gives a null record rather than an exception.
        assertNull(ScanRecord.parseFromBytes(null));
    }
}
