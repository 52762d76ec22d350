package com.alnovel.android.smoothcam.protocol;

import java.util.Arrays;

/**
 * Frame codec of the gimbal command protocol, used on the BLE UART link and on the Wi-Fi remote link.
 *
 * One frame on the wire (multi-byte numbers little-endian):
 * <pre>
 *  [0]      0xAA            start of frame
 *  [1]      0x55            start of frame
 *  [2..3]   length          body length in bytes (0..MAX_BODY_LENGTH)
 *  [4]      id_sender       0 = the app, 1 = main controller, 2..4 = motors, 6 = BLE module
 *  [5]      id_receiver
 *  [6]      cmd_type        0 = command or push, 1 = acknowledgement
 *  [7]      cmd_id          see CommProtocolCmd.CMD_*
 *  [8..]    body
 *  [last 2] checksum        CRC-16/CCITT (poly 0x1021, init 0xFFFF) over bytes [2 .. 8+length-1]
 * </pre>
 * An instance is a stream decoder: raw bytes go in with append() in any chunking, and decode()
 * returns the complete frames one by one, skipping noise, frames with a bad checksum and headers
 * with an impossible length.
 */
public class CommProtocol {

    public static final int HEAD_0 = 0xAA;
    public static final int HEAD_1 = 0x55;
    /** Bytes before the body. */
    public static final int HEADER_SIZE = 8;
    /** Bytes after the body. */
    public static final int CHECKSUM_SIZE = 2;
    /** Longest body accepted; a header announcing more is taken for noise. */
    public static final int MAX_BODY_LENGTH = 1024;

    /**
     * One command, push or acknowledgement. A null body is sent as an empty one.
     */
    public static class cmdFrame {
        public int    cmd_type;
        public int    cmd_id;
        public int    id_sender;
        public int    id_receiver;
        public byte[] body;
    }

    /**
     * Encodes a frame into the bytes sent on the link.
     */
    public static byte[] encode_data(cmdFrame frame) {
        byte[] body = frame.body == null ? new byte[0] : frame.body;
        if (body.length > MAX_BODY_LENGTH) {
            throw new IllegalArgumentException("body too long: " + body.length);
        }
        byte[] out = new byte[HEADER_SIZE + body.length + CHECKSUM_SIZE];
        out[0] = (byte) HEAD_0;
        out[1] = (byte) HEAD_1;
        out[2] = (byte) body.length;
        out[3] = (byte) (body.length >> 8);
        out[4] = (byte) frame.id_sender;
        out[5] = (byte) frame.id_receiver;
        out[6] = (byte) frame.cmd_type;
        out[7] = (byte) frame.cmd_id;
        System.arraycopy(body, 0, out, HEADER_SIZE, body.length);
        int crc = crc16(out, 2, HEADER_SIZE - 2 + body.length);
        out[HEADER_SIZE + body.length] = (byte) crc;
        out[HEADER_SIZE + body.length + 1] = (byte) (crc >> 8);
        return out;
    }

    /**
     * CRC-16/CCITT-FALSE of len bytes from off.
     */
    public static int crc16(byte[] data, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    // ---- stream decoder ----

    private byte[] buffer = new byte[256];
    private int    count  = 0;

    /**
     * Adds raw bytes read from the link.
     */
    public synchronized void append(byte[] data) {
        if (data == null || data.length == 0) return;
        if (count + data.length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, count + data.length));
        }
        System.arraycopy(data, 0, buffer, count, data.length);
        count += data.length;
    }

    /**
     * Returns the next complete, valid frame, or null when the bytes so far hold none (an
     * incomplete frame stays buffered for the next append).
     */
    public synchronized cmdFrame decode() {
        while (true) {
            int start = findHead();
            drop(start);
            if (count < HEADER_SIZE) return null;
            int length = (buffer[2] & 0xFF) | (buffer[3] & 0xFF) << 8;
            if (length > MAX_BODY_LENGTH) {
                // not a real header: resynchronise on the next start byte
                drop(1);
                continue;
            }
            int total = HEADER_SIZE + length + CHECKSUM_SIZE;
            if (count < total) return null;
            int crc = (buffer[total - 2] & 0xFF) | (buffer[total - 1] & 0xFF) << 8;
            if (crc != crc16(buffer, 2, HEADER_SIZE - 2 + length)) {
                drop(1);
                continue;
            }
            cmdFrame frame = new cmdFrame();
            frame.id_sender = buffer[4] & 0xFF;
            frame.id_receiver = buffer[5] & 0xFF;
            frame.cmd_type = buffer[6] & 0xFF;
            frame.cmd_id = buffer[7] & 0xFF;
            frame.body = Arrays.copyOfRange(buffer, HEADER_SIZE, HEADER_SIZE + length);
            drop(total);
            return frame;
        }
    }

    /** Index of the first possible start of frame; count when none (a lone last 0xAA is kept). */
    private int findHead() {
        for (int i = 0; i < count; i++) {
            if ((buffer[i] & 0xFF) == HEAD_0 && (i + 1 == count || (buffer[i + 1] & 0xFF) == HEAD_1)) {
                return i;
            }
        }
        return count;
    }

    private void drop(int n) {
        n = Math.min(n, count);
        System.arraycopy(buffer, n, buffer, 0, count - n);
        count -= n;
    }
}
