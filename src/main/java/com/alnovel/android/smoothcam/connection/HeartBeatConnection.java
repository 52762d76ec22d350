package com.alnovel.android.smoothcam.connection;

import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.protocol.math.Quaternion;
import com.alnovel.android.smoothcam.services.ProtocolService;

/**
 * Heartbeat to the gimbal: while running, a thread sends every PERIOD_MS the app's work mode and
 * the latest phone attitude (phoneQuaternion) as CMD_HEART_BEAT, which keeps the gimbal in app
 * control. Stopped while the app is in the background and while firmware is flashed.
 */
public class HeartBeatConnection {
    private static final long PERIOD_MS = 100;

    private static HeartBeatConnection instance;

    /** Latest phone attitude, written by the application's BodyAttitude listener; null until then. */
    public static volatile Quaternion phoneQuaternion;

    private volatile int curAppWorkMode = 0;
    private volatile Thread thread;

    public static synchronized HeartBeatConnection getInstance() {
        if (instance == null) {
            instance = new HeartBeatConnection();
        }
        return instance;
    }

    /**
     * 0 normal, 1 the app drives the gimbal (panorama, time-lapse, vlog, face tracking).
     */
    public void setCurAppWorkMode(int mode) {
        curAppWorkMode = mode;
    }

    /**
     * Starts the heartbeat; does nothing while it runs.
     */
    public synchronized void start() {
        if (isRunning()) return;
        thread = new Thread(this::beat, "heartbeat");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void finish() {
        Thread t = thread;
        thread = null;
        if (t != null) t.interrupt();
    }

    public boolean isRunning() {
        Thread t = thread;
        return t != null && t.isAlive();
    }

    private void beat() {
        Thread self = Thread.currentThread();
        while (thread == self) {
            ProtocolService service = ProtocolService.getService();
            if (service != null) {
                CommProtocol.cmdFrame cf = new CommProtocol.cmdFrame();
                cf.cmd_type = 0;
                cf.cmd_id = CommProtocolCmd.CMD_HEART_BEAT;
                cf.id_sender = 0;
                cf.id_receiver = 1;
                cf.body = new CommProtocolCmd.heartBeat(curAppWorkMode, phoneQuaternion).getBytes();
                service.sendCmd(cf);
            }
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
