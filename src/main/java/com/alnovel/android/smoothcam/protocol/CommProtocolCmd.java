package com.alnovel.android.smoothcam.protocol;

import com.alnovel.android.smoothcam.protocol.math.Quaternion;

import java.util.Arrays;

/**
 * Commands of the gimbal protocol: the command ids and the layout of each body carried in a
 * CommProtocol.cmdFrame. Numbers are little-endian. The app is device id 0, the main controller 1.
 */
public class CommProtocolCmd {

    /** App to gimbal, no ack: work mode and phone attitude, see heartBeat. */
    public static final int CMD_HEART_BEAT       = 0x01;
    /** Gimbal to app, no ack: status and button push, see appPush. */
    public static final int CMD_APP_PUSH         = 0x02;
    /** App to any device, empty body; acked with statusRequestAck. */
    public static final int CMD_STATUS_REQUEST   = 0x04;
    /** App to gimbal, body [index]; acked with userParamAck. */
    public static final int CMD_USER_PARAM_GET   = 0x08;
    /** App to gimbal, body [index][value...]; acked with userParamAck (the value now stored). */
    public static final int CMD_USER_PARAM_SET   = 0x09;
    /** App (or the Wi-Fi remote) to gimbal, no ack, see customControl. */
    public static final int CMD_CUSTOM_CONTROL   = 0x0C;
    /** App to gimbal, see RotatePoint; acked with RotatePointAck. */
    public static final int CMD_ROTATE_POINTS    = 0x15;
    /** Gimbal to app while calibrating, see acaProgressPush; acked with an empty body. */
    public static final int CMD_ACA_PROGRESS     = 0x16;
    /** Gimbal to app while moving between points, see RotatePointPush; acked with an empty body. */
    public static final int CMD_ROTATE_POINT_PUSH = 0x17;
    /** Gimbal to app when its zoom wheel turns, see encoderData; acked with an empty body. */
    public static final int CMD_ENCODER_DATA     = 0x25;

    /** appPush working_mode of a sleeping gimbal (low power, motors off). */
    public static final int WORK_MODE_SLEEP = 3;

    /** customControl modes. */
    public static final int CONTROL_MODE_SPEED    = 1;
    public static final int CONTROL_MODE_TRACKING = 2;

    /**
     * 4 bytes, little-endian: the low byte comes first, so a one-byte parameter reads the same as
     * when written as new byte[]{(byte) value}.
     */
    public static byte[] int_to_bytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static int u8(byte[] b, int i) {
        return b != null && i < b.length ? b[i] & 0xFF : 0;
    }

    static int s16(byte[] b, int i) {
        return b != null && i + 1 < b.length ? (short) ((b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8) : 0;
    }

    static int u16(byte[] b, int i) {
        return s16(b, i) & 0xFFFF;
    }

    static int s32(byte[] b, int i) {
        return b != null && i + 3 < b.length
                ? (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24 : 0;
    }

    static void put16(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    /** Sub-command of CMD_ROTATE_POINTS. */
    public enum CMD_TO_DEVICE {
        /** Move to the point in the body within its time (one panorama step). */
        CMD_ROTATE_POINTS_START(1),
        /** Stop the running point sequence. */
        CMD_ROTATE_POINTS_STOP(2),
        /** Run the key-frame points loaded for the moving time-lapse. */
        CMD_TIME_LAPSE_START(3);

        private final int value;

        CMD_TO_DEVICE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Which point sequence a CMD_ROTATE_POINTS command addresses. */
    public enum INDEX_NUMBER {
        INDEX_ONE(1);

        private final int value;

        INDEX_NUMBER(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Gimbal status push (CMD_APP_PUSH). Bodies of 7 bytes come from older firmware; longer ones
     * add the mode-change flag and the attitude.
     * <pre>
     *  [0] working_mode   0 lock, 1 horizontal follow, 2 full follow, 3 asleep (WORK_MODE_SLEEP)
     *  [1] battery_level  percent
     *  [2] bit0 battery_charging, bit1 current_overload, bit2 isOpenedFPV, bit3 isPhoneOnDevice
     *  [3] bit0 photo_pressed, bit1 long_pressed, bit2 photoDoubleClick, bit3 photoThreeHits,
     *      bit4 change_cam_pressed, bit5 change_mode_pressed, bit6 modeThreeHits
     *  [4] bit0 zoom_up_pressed, bit1 zoom_down_pressed, bits4..7 option_zoom
     *  [5..6] zoom_value  zoom wheel position
     *  [7] bit0 mode_changeing
     *  [8..9] roll, [10..11] pitch, [12..13] yaw   signed, hundredths of a degree
     * </pre>
     */
    public static class appPush {
        public int     length;
        public int     working_mode;
        public int     battery_level;
        public int     battery_charging;
        public boolean current_overload;
        public boolean isOpenedFPV;
        public boolean isPhoneOnDevice;
        public boolean photo_pressed;
        public boolean long_pressed;
        public boolean photoDoubleClick;
        public boolean photoThreeHits;
        public boolean change_cam_pressed;
        public boolean change_mode_pressed;
        public boolean modeThreeHits;
        public boolean zoom_up_pressed;
        public boolean zoom_down_pressed;
        public int     option_zoom;
        public int     zoom_value;
        public boolean mode_changeing;
        public float   roll;
        public float   pitch;
        public float   yaw;

        public appPush(byte[] body) {
            length = body == null ? 0 : body.length;
            working_mode = u8(body, 0);
            battery_level = u8(body, 1);
            int state = u8(body, 2);
            battery_charging = state & 1;
            current_overload = (state & 2) != 0;
            isOpenedFPV = (state & 4) != 0;
            isPhoneOnDevice = (state & 8) != 0;
            int keys = u8(body, 3);
            photo_pressed = (keys & 1) != 0;
            long_pressed = (keys & 2) != 0;
            photoDoubleClick = (keys & 4) != 0;
            photoThreeHits = (keys & 8) != 0;
            change_cam_pressed = (keys & 0x10) != 0;
            change_mode_pressed = (keys & 0x20) != 0;
            modeThreeHits = (keys & 0x40) != 0;
            int zoom = u8(body, 4);
            zoom_up_pressed = (zoom & 1) != 0;
            zoom_down_pressed = (zoom & 2) != 0;
            option_zoom = zoom >> 4;
            zoom_value = u16(body, 5);
            mode_changeing = (u8(body, 7) & 1) != 0;
            roll = s16(body, 8) / 100f;
            pitch = s16(body, 10) / 100f;
            yaw = s16(body, 12) / 100f;
        }
    }

    /**
     * Ack of CMD_STATUS_REQUEST.
     * <pre>
     *  [0..3] product_code ASCII   [4..7] version_code ASCII   [8..11] serial_number
     *  [12..15] firmware_bootloader   [16..19] firmware_app (one version byte each, a.b.c.d)
     *  [20] is_loader: 1 while the device runs its bootloader
     * </pre>
     */
    public static class statusRequestAck {
        public byte[]  product_code;
        public byte[]  version_code;
        public int     serial_number;
        public int     firmware_bootloader;
        public int     firmware_app;
        public boolean is_loader;

        public statusRequestAck(byte[] body) {
            byte[] b = body == null ? new byte[0] : body;
            product_code = Arrays.copyOfRange(b, 0, Math.min(4, b.length));
            version_code = Arrays.copyOfRange(b, Math.min(4, b.length), Math.min(8, b.length));
            serial_number = s32(b, 8);
            firmware_bootloader = s32(b, 12);
            firmware_app = s32(b, 16);
            is_loader = u8(b, 20) == 1;
        }
    }

    /**
     * Ack of CMD_USER_PARAM_GET / CMD_USER_PARAM_SET: [0] status (0 = done), [1] index, [2..] value.
     */
    public static class userParamAck {
        public int    status;
        public int    index;
        public byte[] data;

        public userParamAck(byte[] body) {
            status = body == null || body.length == 0 ? -1 : body[0] & 0xFF;
            index = u8(body, 1);
            data = body == null || body.length < 2 ? new byte[0] : Arrays.copyOfRange(body, 2, body.length);
        }
    }

    /**
     * Body of CMD_ROTATE_POINTS: [0] sub-command, [1] index, [2..3] pitch, [4..5] yaw (signed
     * tenths of a degree, as the panorama tables give them), [6..7] time to get there in ms.
     */
    public static class RotatePoint {
        private final byte[] bytes = new byte[8];

        public RotatePoint(CMD_TO_DEVICE cmd, INDEX_NUMBER index, int pitch, int yaw, int time) {
            bytes[0] = (byte) cmd.getValue();
            bytes[1] = (byte) index.getValue();
            put16(bytes, 2, pitch);
            put16(bytes, 4, yaw);
            put16(bytes, 6, time);
        }

        public byte[] getBytes() {
            return bytes.clone();
        }
    }

    /**
     * Ack of CMD_ROTATE_POINTS: [0] the sub-command, [1] status (0 = accepted).
     */
    public static class RotatePointAck {
        public int cmd;
        public int status;

        public RotatePointAck(byte[] body) {
            cmd = u8(body, 0);
            status = body == null || body.length < 2 ? -1 : body[1] & 0xFF;
        }
    }

    /**
     * CMD_ROTATE_POINT_PUSH: [0] state (1 moving, 2 point reached, 3 failed: blocked motor),
     * [1..4] time_left in ms.
     */
    public static class RotatePointPush {
        public int state;
        public int time_left;

        public RotatePointPush(byte[] body) {
            state = u8(body, 0);
            time_left = s32(body, 1);
        }
    }

    /**
     * CMD_ACA_PROGRESS: [0] status (0/1 running, 2 success, 3 failure), [1] progress in percent.
     */
    public static class acaProgressPush {
        public int status;
        public int progress;

        public acaProgressPush(byte[] body) {
            status = u8(body, 0);
            progress = u8(body, 1);
        }
    }

    /**
     * CMD_ENCODER_DATA: [0..1] signed position of the zoom wheel.
     */
    public static class encoderData {
        public int data;

        public encoderData(byte[] body) {
            data = s16(body, 0);
        }
    }

    /**
     * Body of CMD_CUSTOM_CONTROL: [0..1] roll, [2..3] pitch, [4..5] yaw (signed), [6] mode.
     * Mode CONTROL_MODE_SPEED: axis speeds from a joystick; CONTROL_MODE_TRACKING: where the
     * tracked subject is, -1000..1000 from the picture centre, for the gimbal to turn to.
     */
    public static class customControl {
        private final byte[] bytes = new byte[7];

        public customControl(int roll, int pitch, int yaw, int mode) {
            put16(bytes, 0, roll);
            put16(bytes, 2, pitch);
            put16(bytes, 4, yaw);
            bytes[6] = (byte) mode;
        }

        public byte[] getBytes() {
            return bytes.clone();
        }
    }

    /**
     * Body of CMD_HEART_BEAT: [0] app work mode (0 normal, 1 the app drives the gimbal: panorama,
     * time-lapse, vlog, tracking), [1] 1 when an attitude follows, [2..9] phone attitude
     * quaternion w, x, y, z, each signed x10000.
     */
    public static class heartBeat {
        private final byte[] bytes = new byte[10];

        public heartBeat(int appWorkMode, Quaternion phone) {
            bytes[0] = (byte) appWorkMode;
            if (phone != null) {
                bytes[1] = 1;
                put16(bytes, 2, Math.round(phone.w * 10000));
                put16(bytes, 4, Math.round(phone.x * 10000));
                put16(bytes, 6, Math.round(phone.y * 10000));
                put16(bytes, 8, Math.round(phone.z * 10000));
            }
        }

        public byte[] getBytes() {
            return bytes.clone();
        }
    }
}
