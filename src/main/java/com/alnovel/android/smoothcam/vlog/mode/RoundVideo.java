/*
 * The gimbal's part of the surround (orbit) vlog: the user walks an arc around the subject while
 * the gimbal turns the other way to keep it framed. prepare() sends the gimbal to the start of
 * the turn (ORBIT_YAW degrees to one side, level pitch); start() turns it across to the other
 * side at SWEEP_SPEED, which takes about the 13 s of the take. Both run on the executor, since
 * DeviceControl.panoramaStart waits for the gimbal's ack.
 */
package com.alnovel.android.smoothcam.vlog.mode;

import com.alnovel.android.smoothcam.connection.DeviceControl;

import java.util.concurrent.ExecutorService;

public class RoundVideo {
    static final int ORBIT_YAW = 60;
    /** Speed of the move to the start (the unit of DeviceControl.panoramaStart). */
    static final int PREPARE_SPEED = 600;
    /** 2 x 60 degrees in about 12 s. */
    static final int SWEEP_SPEED = 100;

    public static void prepare(ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceControl.panoramaStart(0, -ORBIT_YAW, PREPARE_SPEED);
            }
        });
    }

    public static void start(ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceControl.panoramaStart(0, ORBIT_YAW, SWEEP_SPEED);
            }
        });
    }
}
