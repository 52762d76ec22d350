package com.alnovel.android.smoothcam.services;

import android.util.Log;

import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Flashes one device of the gimbal with a firmware image file over the protocol link, on a thread
 * of its own, reporting each step to the event handler (UpgradeActivity shows them):
 * <ol>
 * <li>UPGRADE_STEP_REQUEST_TRANSMIT_START: CMD_UPGRADE_START to the device, body [0..3] image size,
 * [4..7] CRC-32 of the image; the device prepares its flash (it runs its bootloader from here) and
 * acks [0] status, 0 = ready.</li>
 * <li>UPGRADE_STEP_REQUEST_TRANSMIT, position 0..1000: the image in blocks of BLOCK_SIZE bytes,
 * CMD_UPGRADE_DATA body [0..3] offset, [4..] data; each acked [0] status, 0 = stored.</li>
 * <li>UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE: CMD_UPGRADE_END (empty body); acked [0] status, 0 =
 * image complete with the right CRC. The device then restarts into the new firmware.</li>
 * <li>UPGAREDE_IDLE, position 1000: done.</li>
 * </ol>
 * Any refusal, missing ack or unreadable file reports UPGRADE_STEP_ERR and ends the run. Numbers
 * are little-endian, as everywhere in the protocol.
 */
public class DeviceUpgradeService {
    private static final String TAG = "DeviceUpgradeService";
    public static final int CMD_UPGRADE_START = 0x30;
    public static final int CMD_UPGRADE_DATA = 0x31;
    public static final int CMD_UPGRADE_END = 0x32;
    public static final int BLOCK_SIZE = 128;
    /** Erasing and checking the flash take a while: the start and end acks get longer. */
    private static final int SLOW_TIMEOUT_MS = 3000;
    private static final int BLOCK_TIMEOUT_MS = 500;
    private static final int RETRY = 3;

    public enum upgradeStep {
        UPGAREDE_IDLE,
        UPGRADE_STEP_REQUEST_TRANSMIT_START,
        UPGRADE_STEP_REQUEST_TRANSMIT,
        UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE,
        UPGRADE_STEP_ERR
    }

    /**
     * Receives the steps, on the upgrade thread. position is the share sent, 0..1000.
     */
    public static class eventHandler {
        public void statusReport(upgradeStep step, int position) {
        }
    }

    private eventHandler handler = new eventHandler();

    public void setEventHandler(eventHandler handler) {
        this.handler = handler == null ? new eventHandler() : handler;
    }

    /**
     * Starts flashing device deviceId with the image in localFilePath; returns at once.
     */
    public void startUpgrade(final int deviceId, final String localFilePath) {
        new Thread(() -> {
            if (!upgrade(deviceId, localFilePath)) {
                handler.statusReport(upgradeStep.UPGRADE_STEP_ERR, 0);
            }
        }, "upgrade-" + deviceId).start();
    }

    private boolean upgrade(int deviceId, String path) {
        byte[] image;
        try {
            image = readFile(new File(path));
        } catch (IOException e) {
            Log.e(TAG, "can't read " + path, e);
            return false;
        }
        if (image.length == 0) return false;
        ProtocolService service = ProtocolService.getService();
        if (service == null) return false;

        handler.statusReport(upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT_START, 0);
        CRC32 crc = new CRC32();
        crc.update(image);
        byte[] start = new byte[8];
        System.arraycopy(CommProtocolCmd.int_to_bytes(image.length), 0, start, 0, 4);
        System.arraycopy(CommProtocolCmd.int_to_bytes((int) crc.getValue()), 0, start, 4, 4);
        if (!accepted(service, deviceId, CMD_UPGRADE_START, start, SLOW_TIMEOUT_MS)) {
            Log.w(TAG, "device " + deviceId + " refused the upgrade");
            return false;
        }

        int reported = -1;
        for (int offset = 0; offset < image.length; offset += BLOCK_SIZE) {
            int length = Math.min(BLOCK_SIZE, image.length - offset);
            byte[] body = new byte[4 + length];
            System.arraycopy(CommProtocolCmd.int_to_bytes(offset), 0, body, 0, 4);
            System.arraycopy(image, offset, body, 4, length);
            if (!accepted(service, deviceId, CMD_UPGRADE_DATA, body, BLOCK_TIMEOUT_MS)) {
                Log.w(TAG, "device " + deviceId + " did not store the block at " + offset);
                return false;
            }
            int position = (int) ((long) (offset + length) * 1000 / image.length);
            if (position != reported) {
                reported = position;
                handler.statusReport(upgradeStep.UPGRADE_STEP_REQUEST_TRANSMIT, position);
            }
        }

        if (!accepted(service, deviceId, CMD_UPGRADE_END, null, SLOW_TIMEOUT_MS)) {
            Log.w(TAG, "device " + deviceId + " rejected the image");
            return false;
        }
        handler.statusReport(upgradeStep.UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE, 1000);
        handler.statusReport(upgradeStep.UPGAREDE_IDLE, 1000);
        return true;
    }

    /** Sends one upgrade command and waits for an ack with status 0. */
    private static boolean accepted(ProtocolService service, int deviceId, int cmdId, byte[] body, int timeout) {
        CommProtocol.cmdFrame cf = new CommProtocol.cmdFrame();
        cf.cmd_type = 0;
        cf.cmd_id = cmdId;
        cf.id_sender = 0;
        cf.id_receiver = deviceId;
        cf.body = body;
        CommProtocol.cmdFrame ack = service.requestCmd(cf, RETRY, timeout);
        return ack != null && ack.body != null && ack.body.length > 0 && ack.body[0] == 0;
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            int r;
            while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                n += r;
            }
            return n == data.length ? data : Arrays.copyOf(data, n);
        }
    }
}
