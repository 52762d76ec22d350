/*
 * The gimbal's part of the surround (orbit) vlog: the user walks an arc around the subject while
 * the gimbal turns the other way to keep it framed. prepare() sends the gimbal to the start of
 * the turn (ORBIT_YAW tenths of a degree to one side, level pitch); start() turns it across to the other
 * side in SWEEP_TIME, about the 13 s of the take. Both run on the executor, since
 * DeviceControl.panoramaStart waits for the gimbal's ack.
 */
package com.alnovel.android.smoothcam.vlog.mode;

import com.alnovel.android.smoothcam.connection.DeviceControl;

import java.util.concurrent.ExecutorService;

public class RoundVideo {
    static final int ORBIT_YAW = 600;   // tenths of a degree
    /** Time (ms) of the move to the start: it runs in the last 2 s of the countdown. */
    static final int PREPARE_TIME = 1500;
    /** Time (ms) of the 2 x 60 degree sweep, within the 13 s take. */
    static final int SWEEP_TIME = 12000;

    public static void prepare(ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceControl.panoramaStart(0, -ORBIT_YAW, PREPARE_TIME);
            }
        });
    }

    public static void start(ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceControl.panoramaStart(0, ORBIT_YAW, SWEEP_TIME);
            }
        });
    }
}
