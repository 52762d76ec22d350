package utils.sys;

import java.util.HashMap;
import java.util.Map;

/**
 * The manufacturer-specific data of a BLE advertisement, parsed from the raw bytes that the old
 * BluetoothAdapter.LeScanCallback hands over (a run of AD structures: length, type, data).
 */
public class ScanRecord {

    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final Map<Integer, byte[]> manufacturerSpecificData;

    private ScanRecord(Map<Integer, byte[]> manufacturerSpecificData) {
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * The payload advertised under a company id (the two little-endian bytes after the type are
     * the id), or null when the advertisement has none.
     */
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }

    /**
     * Parses AD structures until a zero length or the end of the bytes. A structure that runs past
     * the end stops the parse; what was read before it is kept. Null input gives null.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        Map<Integer, byte[]> data = new HashMap<>();
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos++] & 0xFF;
            if (length == 0 || pos + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos] & 0xFF;
            int dataLength = length - 1;
            int dataStart = pos + 1;
            if (type == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && dataLength >= 2) {
                int id = ((scanRecord[dataStart + 1] & 0xFF) << 8) | (scanRecord[dataStart] & 0xFF);
                byte[] payload = new byte[dataLength - 2];
                System.arraycopy(scanRecord, dataStart + 2, payload, 0, payload.length);
                data.put(id, payload);
            }
            pos += length;
        }
        return new ScanRecord(data);
    }
}
