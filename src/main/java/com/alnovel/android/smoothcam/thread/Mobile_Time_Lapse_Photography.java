package com.alnovel.android.smoothcam.thread;

import android.os.Handler;
import android.util.Log;

import com.alnovel.android.smoothcam.bean.Location;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayConnection;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.protocol.CameraTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs a moving time-lapse over its key-frames, reporting to the camera screen's handler:
 * 6 start checking the run (MobileTimeDelayConnection.start), then the gimbal goes to the first
 * key-frame and 0 starts the recording; the gimbal stays at each key-frame for its stop time and
 * moves to the next, each part timed as CameraTool times the whole run, so the recording's
 * countdown ends with the run. A failed move is reported by the connection (3). With no list it is the restore
 * run after the recording: the check ends, the gimbal goes back to its centre, and 1 and 5 tear the
 * moving time-lapse down.
 */
public class Mobile_Time_Lapse_Photography extends Thread {
    private static final String TAG = "MobileTimeLapse";
    /** Longest single point move: the command carries its time in 16 bits of milliseconds. */
    static final int MAX_STEP_MS = 60000;
    /** Speed of the moves to the start and back to the centre, degrees per second. */
    static final double APPROACH_SPEED = 30;
    /** Time the screen gets to start checking the run. */
    private static final int CHECK_WAIT_MS = 3000;

    private final List<Location> list;
    private final Handler hand;

    public Mobile_Time_Lapse_Photography(List<Location> list, Handler hand) {
        this.list = list == null ? null : new ArrayList<>(list);
        this.hand = hand;
    }

    @Override
    public void run() {
        MobileTimeDelayConnection connection = MobileTimeDelayConnection.getInstance();
        try {
            if (list == null) {
                restore(connection);
            } else {
                shoot(connection);
            }
        } catch (InterruptedException e) {
            connection.finishcheck();
        }
    }

    private void shoot(MobileTimeDelayConnection connection) throws InterruptedException {
        if (list.isEmpty()) return;
        hand.sendEmptyMessage(6);
        if (!connection.awaitChecking(CHECK_WAIT_MS)) {
            Log.e(TAG, "the run was not checked");
            return;
        }
        Location first = list.get(0);
        double pitch = MobileTimeDelayMessige.getInstance().getPitch();
        double yaw = MobileTimeDelayMessige.getInstance().getYall();
        if (!move(connection, pitch, yaw, first.getPitch(), first.getYall(), approachTime(pitch, yaw, first.getPitch(), first.getYall()))) {
            return;
        }
        hand.sendEmptyMessage(0);
        if (!connection.pause(stopTime(first))) return;
        for (int i = 1; i < list.size(); i++) {
            Location from = list.get(i - 1);
            Location to = list.get(i);
            if (!move(connection, from.getPitch(), from.getYall(), to.getPitch(), to.getYall(), moveTime(from, to))) {
                return;
            }
            if (!connection.pause(stopTime(to))) return;
        }
    }

    private void restore(MobileTimeDelayConnection connection) throws InterruptedException {
        connection.finishcheck();
        double pitch = MobileTimeDelayMessige.getInstance().getPitch();
        double yaw = MobileTimeDelayMessige.getInstance().getYall();
        int steps = steps(approachTime(pitch, yaw, 0, 0));
        int time = approachTime(pitch, yaw, 0, 0) / steps;
        for (int k = 1; k <= steps; k++) {
            int result = connection.moveTo((int) Math.round(pitch - pitch * k / steps), (int) Math.round(yaw - yaw * k / steps), time, false);
            if (result != MobileTimeDelayConnection.REACHED) break;
        }
        hand.sendEmptyMessage(1);
        hand.sendEmptyMessage(5);
    }

    /**
     * Moves from one attitude to another in time ms, in equal steps of at most MAX_STEP_MS along
     * the straight line between them; false when a step failed or the check ended.
     */
    private boolean move(MobileTimeDelayConnection connection, double pitchFrom, double yawFrom,
                         double pitchTo, double yawTo, int time) throws InterruptedException {
        int steps = steps(time);
        for (int k = 1; k <= steps; k++) {
            int pitch = (int) Math.round(pitchFrom + (pitchTo - pitchFrom) * k / steps);
            int yaw = (int) Math.round(yawFrom + (yawTo - yawFrom) * k / steps);
            if (connection.moveTo(pitch, yaw, time / steps, true) != MobileTimeDelayConnection.REACHED) {
                return false;
            }
        }
        return true;
    }

    static int steps(int time) {
        return Math.max(1, (time + MAX_STEP_MS - 1) / MAX_STEP_MS);
    }

    /** Time the gimbal stays at a key-frame: the run time of that key-frame alone. */
    static int stopTime(Location location) {
        return CameraTool.getTotleTime(Collections.singletonList(location));
    }

    /** Time of the move between two key-frames: their run time less the stops at both. */
    static int moveTime(Location from, Location to) {
        return Math.max(0, CameraTool.getTotleTime(Arrays.asList(from, to)) - stopTime(from) - stopTime(to));
    }

    /** Moves to the start and back to the centre: the larger axis turn at APPROACH_SPEED, 1 s at least. */
    static int approachTime(double pitchFrom, double yawFrom, double pitchTo, double yawTo) {
        double degrees = Math.max(Math.abs(pitchTo - pitchFrom), Math.abs(yawTo - yawFrom));
        return Math.max(1000, (int) Math.round(degrees / APPROACH_SPEED * 1000));
    }
}
