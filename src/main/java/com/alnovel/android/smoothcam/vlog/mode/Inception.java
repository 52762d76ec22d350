/*
 * The gimbal's part of the "Inception" vlog: the picture turns round while the take records.
 * start() sends the gimbal to the start point (pitch and yaw level) and hands the ack to the
 * callback (the fragment then counts down and records); after the countdown it rolls the phone
 * at ROLL_SPEED for the length of the take, by joystick speed frames (customControl, roll axis)
 * sent every FRAME_MS, then stops the roll. reset() ends a running roll at once, stops the
 * gimbal and puts it back to its normal work mode (0), which levels the horizon again; it does
 * nothing when no Inception ran since the last reset.
 */
package com.alnovel.android.smoothcam.vlog.mode;

import android.util.Log;

import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;

import java.util.concurrent.ExecutorService;

public class Inception {
    private static final String TAG = "Inception";
    /** Time (ms) of the move to the start point, before the countdown. */
    static final int START_POINT_TIME = 1500;
    /** Roll speed in joystick units, as RemoteControlActivity sends them. */
    static final int ROLL_SPEED = 60;
    /** The fragment's 3 s countdown and the recorder's start. */
    static final long COUNTDOWN_MS = 3200;
    /** The take: PhotographyFragment's 13 s timer. */
    static final long ROLL_MS = 13000;
    static final long FRAME_MS = 100;
    /** Command id of the joystick speed control frame. */
    static final int CMD_CUSTOM_CONTROL = 0x0c;

    /** Each start and reset begins a new session; a running sequence stops when it is not current. */
    private static volatile int session;
    private static volatile boolean moved;

    public interface CallBack {
        void onStartPoint(CommProtocolCmd.RotatePointAck ack);
    }

    public static void start(ExecutorService executor, final CallBack callBack) {
        final int mine;
        synchronized (Inception.class) {
            mine = ++session;
            moved = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CommProtocolCmd.RotatePointAck ack = DeviceControl.panoramaStart(0, 0, START_POINT_TIME);
                if (session != mine) {
                    return;
                }
                callBack.onStartPoint(ack);
                if (!sleepWhile(mine, COUNTDOWN_MS)) {
                    return;
                }
                long end = System.currentTimeMillis() + ROLL_MS;
                while (session == mine && System.currentTimeMillis() < end) {
                    sendRoll(ROLL_SPEED);
                    if (!sleepWhile(mine, FRAME_MS)) {
                        break;
                    }
                }
                sendRoll(0);
            }
        });
    }

    public static void reset(ExecutorService executor) {
        synchronized (Inception.class) {
            session++;
            if (!moved) {
                return;
            }
            moved = false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendRoll(0);
                HeartBeatConnection.getInstance().setCurAppWorkMode(0);
            }
        });
    }

    /** Sleeps ms unless the session ends first; true when it is still current. */
    private static boolean sleepWhile(int mine, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (session == mine) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return true;
            }
            try {
                Thread.sleep(Math.min(left, 20));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    private static void sendRoll(int speed) {
        CommProtocol.cmdFrame frame = new CommProtocol.cmdFrame();
        frame.body = new CommProtocolCmd.customControl(speed, 0, 0, 1).getBytes();
        frame.cmd_type = 0;
        frame.cmd_id = CMD_CUSTOM_CONTROL;
        frame.id_receiver = 1;
        frame.id_sender = 0;
        try {
            ProtocolService.getService().sendCmd(frame);
        } catch (RuntimeException e) {
            Log.e(TAG, "roll frame not sent", e);
        }
    }
}
