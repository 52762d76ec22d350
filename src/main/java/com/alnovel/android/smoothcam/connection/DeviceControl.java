package com.alnovel.android.smoothcam.connection;

import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;

/**
 * Gimbal commands as calls: user parameters, point moves (panorama steps, moving time-lapse) and
 * tracking. The blocking calls wait for the gimbal's acknowledgement (at most RETRY x TIMEOUT_MS)
 * and return null when none came or no protocol service exists.
 */
public class DeviceControl {
    /** Main controller of the gimbal. */
    private static final int GIMBAL_ID = 1;
    private static final int APP_ID    = 0;
    private static final int RETRY      = 3;
    private static final int TIMEOUT_MS = 300;

    /** True while the gimbal runs in "mad dog" (sport) mode; set by the camera screen. */
    public static boolean isMadDog = false;

    private static volatile Device_Call_Back device_call_back;

    /**
     * Result of setDeviceStatus: result 1 with the gimbal's ack, 0 with a null ack when it did not
     * answer.
     */
    public interface Device_Call_Back {
        void result(CommProtocolCmd.RotatePointAck ack, int result, CommProtocolCmd.INDEX_NUMBER number);
    }

    public static void setDeviceCallBack(Device_Call_Back call_back) {
        device_call_back = call_back;
    }

    private static CommProtocol.cmdFrame frame(int receiver, int cmd_id, byte[] body) {
        CommProtocol.cmdFrame cf = new CommProtocol.cmdFrame();
        cf.cmd_type = 0;
        cf.cmd_id = cmd_id;
        cf.id_sender = APP_ID;
        cf.id_receiver = receiver;
        cf.body = body;
        return cf;
    }

    private static CommProtocol.cmdFrame request(CommProtocol.cmdFrame cf) {
        ProtocolService service = ProtocolService.getService();
        return service == null ? null : service.requestCmd(cf, RETRY, TIMEOUT_MS);
    }

    /**
     * Reads user parameter index of device receiver.
     */
    public static CommProtocolCmd.userParamAck getUserParam(int receiver, int index) {
        CommProtocol.cmdFrame ack = request(frame(receiver, CommProtocolCmd.CMD_USER_PARAM_GET, new byte[]{(byte) index}));
        return ack == null ? null : new CommProtocolCmd.userParamAck(ack.body);
    }

    /**
     * Writes value to user parameter index of device receiver; the ack's status is 0 when stored.
     */
    public static CommProtocolCmd.userParamAck setUserParam(int receiver, int index, byte[] value) {
        byte[] body = new byte[1 + value.length];
        body[0] = (byte) index;
        System.arraycopy(value, 0, body, 1, value.length);
        CommProtocol.cmdFrame ack = request(frame(receiver, CommProtocolCmd.CMD_USER_PARAM_SET, body));
        return ack == null ? null : new CommProtocolCmd.userParamAck(ack.body);
    }

    private static CommProtocolCmd.RotatePointAck rotatePoints(CommProtocolCmd.CMD_TO_DEVICE cmd, CommProtocolCmd.INDEX_NUMBER index,
                                                               int pitch, int yaw, int time) {
        byte[] body = new CommProtocolCmd.RotatePoint(cmd, index, pitch, yaw, time).getBytes();
        CommProtocol.cmdFrame ack = request(frame(GIMBAL_ID, CommProtocolCmd.CMD_ROTATE_POINTS, body));
        return ack == null ? null : new CommProtocolCmd.RotatePointAck(ack.body);
    }

    /**
     * Moves the gimbal to (pitch, yaw), tenths of a degree, within time ms, for one panorama step. The ack only
     * accepts the move; RotatePointPush reports its end.
     */
    public static CommProtocolCmd.RotatePointAck panoramaStart(int pitch, int yaw, int time) {
        return rotatePoints(CommProtocolCmd.CMD_TO_DEVICE.CMD_ROTATE_POINTS_START, CommProtocolCmd.INDEX_NUMBER.INDEX_ONE, pitch, yaw, time);
    }

    /**
     * Starts the moving time-lapse over the key-frame points loaded on the gimbal.
     */
    public static CommProtocolCmd.RotatePointAck timelpaseStart() {
        return rotatePoints(CommProtocolCmd.CMD_TO_DEVICE.CMD_TIME_LAPSE_START, CommProtocolCmd.INDEX_NUMBER.INDEX_ONE, 0, 0, 0);
    }

    /**
     * Sends cmd for point sequence index without blocking; the outcome goes to the callback set with
     * setDeviceCallBack.
     */
    public static void setDeviceStatus(final CommProtocolCmd.CMD_TO_DEVICE cmd, final CommProtocolCmd.INDEX_NUMBER index) {
        ProtocolService service = ProtocolService.getService();
        if (service == null) return;
        byte[] body = new CommProtocolCmd.RotatePoint(cmd, index, 0, 0, 0).getBytes();
        service.requestCmd(frame(GIMBAL_ID, CommProtocolCmd.CMD_ROTATE_POINTS, body), new ProtocolService.cmdRequestHandler() {
            @Override
            public int handle(CommProtocol.cmdFrame response, int result) {
                Device_Call_Back call_back = device_call_back;
                if (call_back != null) {
                    call_back.result(response == null ? null : new CommProtocolCmd.RotatePointAck(response.body), result, index);
                }
                return 0;
            }
        }, RETRY, TIMEOUT_MS);
    }

    /**
     * Tells the gimbal where the tracked subject is, x and y from -1000 to 1000 around the picture
     * centre. Sent without ack, about every 100 ms while tracking.
     */
    public static void gimbalTracking(float x, float y) {
        ProtocolService service = ProtocolService.getService();
        if (service == null) return;
        byte[] body = new CommProtocolCmd.customControl(0, Math.round(y), Math.round(x), CommProtocolCmd.CONTROL_MODE_TRACKING).getBytes();
        service.sendCmd(frame(GIMBAL_ID, CommProtocolCmd.CMD_CUSTOM_CONTROL, body));
    }
}
