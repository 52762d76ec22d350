package com.alnovel.android.smoothcam.connection;

import android.os.Handler;

import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;

/**
 * The moving time-lapse's link to the gimbal. startThread (on connect) follows the gimbal's status
 * pushes and keeps its attitude (degrees) in MobileTimeDelayMessige. moveTo sends one
 * point move and waits for the gimbal's point pushes (reached, or blocked motor). start(hand)
 * begins checking a run: a checked move the gimbal fails (blocked motor, no answer) is reported to
 * hand as message 3 and ends the check. finishcheck ends it too (on disconnect, or when the run is
 * over): a run waiting for a move or a stop then gives up.
 */
public class MobileTimeDelayConnection {
    /** moveTo results. */
    public static final int REACHED = 0;
    public static final int BLOCKED = 1;
    public static final int NO_ANSWER = 2;
    public static final int ABORTED = 3;

    /** Point push states (CommProtocolCmd.RotatePointPush). */
    private static final int STATE_REACHED = 2;
    private static final int STATE_BLOCKED = 3;
    /** Extra wait for a move's end beyond its own time. */
    private static final int MOVE_GRACE_MS = 5000;

    private static MobileTimeDelayConnection instance;

    private final Object lock = new Object();
    private ProtocolService.cmdHandler attitudeHandler;
    private volatile Handler hand;
    private volatile boolean checking;
    private int pointState;

    public static synchronized MobileTimeDelayConnection getInstance() {
        if (instance == null) {
            instance = new MobileTimeDelayConnection();
        }
        return instance;
    }

    /**
     * Follows the gimbal's status pushes (again, after a reconnect) to keep its attitude.
     */
    public void startThread() {
        ProtocolService service = ProtocolService.getService();
        if (service == null) return;
        if (attitudeHandler != null) {
            service.removeCmdHandler(attitudeHandler);
        }
        attitudeHandler = new ProtocolService.cmdHandler(CommProtocolCmd.CMD_APP_PUSH, 0) {
            @Override
            public int handler(CommProtocol.cmdFrame frame) {
                CommProtocolCmd.appPush push = new CommProtocolCmd.appPush(frame.body);
                MobileTimeDelayMessige.getInstance().setAttitude(push.pitch, push.yaw);
                return 0;
            }
        };
        service.addCmdHandler(attitudeHandler);
    }

    /**
     * Begins checking a run that reports to hand (message 3: the gimbal failed a move).
     */
    public void start(Handler hand) {
        synchronized (lock) {
            this.hand = hand;
            checking = true;
            lock.notifyAll();
        }
    }

    /**
     * Ends the check: a run waiting for a move or a stop gives up.
     */
    public void finishcheck() {
        synchronized (lock) {
            checking = false;
            hand = null;
            lock.notifyAll();
        }
    }

    /**
     * Waits until start(hand) has begun the check; false when it did not within timeoutMs.
     */
    public boolean awaitChecking(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (!checking) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                lock.wait(left);
            }
            return true;
        }
    }

    /**
     * Stays for ms while the check lasts; false when the check ended first.
     */
    public boolean pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (lock) {
            while (checking) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return true;
                lock.wait(left);
            }
            return false;
        }
    }

    /**
     * Moves the gimbal to (pitch, yaw), degrees, within timeMs (at most 65535) and waits
     * for the end of the move. With checked, the move gives up when the check ends.
     */
    public int moveTo(int pitch, int yaw, int timeMs, boolean checked) throws InterruptedException {
        int result = move(pitch, yaw, timeMs, checked);
        if (checked && (result == BLOCKED || result == NO_ANSWER)) {
            Handler report;
            synchronized (lock) {
                report = hand;
                checking = false;
                hand = null;
                lock.notifyAll();
            }
            if (report != null) report.sendEmptyMessage(3);
        }
        return result;
    }

    private int move(int pitch, int yaw, int timeMs, boolean checked) throws InterruptedException {
        ProtocolService service = ProtocolService.getService();
        if (service == null) return NO_ANSWER;
        ProtocolService.cmdHandler pointHandler = new ProtocolService.cmdHandler(CommProtocolCmd.CMD_ROTATE_POINT_PUSH, 0) {
            @Override
            public int handler(CommProtocol.cmdFrame frame) {
                CommProtocolCmd.RotatePointPush push = new CommProtocolCmd.RotatePointPush(frame.body);
                synchronized (lock) {
                    pointState = push.state;
                    lock.notifyAll();
                }
                CommProtocol.cmdFrame ack = new CommProtocol.cmdFrame();
                ack.cmd_type = 1;
                ack.cmd_id = frame.cmd_id;
                ack.id_sender = frame.id_receiver;
                ack.id_receiver = frame.id_sender;
                ack.body = null;
                ProtocolService service = ProtocolService.getService();
                if (service != null) service.sendCmd(ack);
                return 0;
            }
        };
        synchronized (lock) {
            pointState = 0;
        }
        service.addCmdHandler(pointHandler);
        try {
            CommProtocolCmd.RotatePointAck ack = DeviceControl.panoramaStart(pitch * 10, yaw * 10, timeMs);
            if (ack == null || ack.status != 0) return NO_ANSWER;
            long end = System.currentTimeMillis() + timeMs + MOVE_GRACE_MS;
            synchronized (lock) {
                while (true) {
                    if (pointState == STATE_REACHED) return REACHED;
                    if (pointState == STATE_BLOCKED) return BLOCKED;
                    if (checked && !checking) return ABORTED;
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) return NO_ANSWER;
                    lock.wait(left);
                }
            }
        } finally {
            service.removeCmdHandler(pointHandler);
        }
    }
}
