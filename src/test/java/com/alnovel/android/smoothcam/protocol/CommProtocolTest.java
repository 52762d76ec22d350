/*
 * Feeds encoded frames to a CommProtocol decoder in pieces and wrapped in junk, and checks that
 * they decode back whole and in order. append buffers bytes, and each decode returns the next
 * valid frame or null while none is complete. The decoder has to skip noise, a frame whose
 * checksum fails and a header with an impossible length, then still find the good frame behind
 * them.
 */
package com.alnovel.android.smoothcam.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

public class CommProtocolTest {

    /**
     * Sets every header field so the round trip shows which fields survive encoding.
     */
    private static CommProtocol.cmdFrame frame(int type, int id, int sender, int receiver, byte[] body) {
        CommProtocol.cmdFrame f = new CommProtocol.cmdFrame();
        f.cmd_type = type;
        f.cmd_id = id;
        f.id_sender = sender;
        f.id_receiver = receiver;
        f.body = body;
        return f;
    }

    @Test
    public void roundTripAcrossChunksAndNoise() {
        byte[] a = CommProtocol.encode_data(frame(0, 0x0C, 0, 1, new CommProtocolCmd.customControl(0, -20, 10, 1).getBytes()));
        byte[] b = CommProtocol.encode_data(frame(1, 4, 1, 0, null));
        CommProtocol decoder = new CommProtocol();
        decoder.append(new byte[]{0x13, (byte) 0xAA, 0x00});        // noise, with a false start byte
        decoder.append(Arrays.copyOfRange(a, 0, 5));
        assertNull(decoder.decode());                               // incomplete: waits
        decoder.append(Arrays.copyOfRange(a, 5, a.length));
        decoder.append(b);

        CommProtocol.cmdFrame f = decoder.decode();
        assertEquals(0, f.cmd_type);
        assertEquals(0x0C, f.cmd_id);
        assertEquals(1, f.id_receiver);
        // -20 arrives as the two bytes -20, -1, low byte first, so a signed 16-bit value keeps its
        // sign.
        assertArrayEquals(new byte[]{0, 0, -20, -1, 10, 0, 1}, f.body);
        CommProtocol.cmdFrame g = decoder.decode();
        assertEquals(1, g.cmd_type);
        assertEquals(4, g.cmd_id);
        assertEquals(1, g.id_sender);
        // A null body decodes as an empty array, not as null.
        assertEquals(0, g.body.length);
        assertNull(decoder.decode());
    }

    @Test
    public void badChecksumAndImpossibleLengthAreSkipped() {
        byte[] good = CommProtocol.encode_data(frame(0, 0x17, 1, 0, new byte[]{2, 0x10, 0x27, 0, 0}));
        byte[] corrupt = good.clone();
        corrupt[9] ^= 0x01;                                         // body byte changed: CRC fails
        // The length field is at its maximum and no body follows. The decoder has to drop this
        // header rather than wait for bytes that never come, or the good frame after it would stay
        // stuck.
        byte[] hugeLength = {(byte) 0xAA, 0x55, (byte) 0xFF, (byte) 0xFF, 1, 0, 0, 0x17};
        CommProtocol decoder = new CommProtocol();
        decoder.append(corrupt);
        decoder.append(hugeLength);
        decoder.append(good);

        CommProtocol.cmdFrame f = decoder.decode();
        CommProtocolCmd.RotatePointPush push = new CommProtocolCmd.RotatePointPush(f.body);
        assertEquals(2, push.state);
        // 10000 is 0x2710, sent low byte first as 0x10, 0x27.
        assertEquals(10000, push.time_left);
        assertNull(decoder.decode());
    }
}
