package com.alnovel.android.smoothcam.connection;

import com.alnovel.android.smoothcam.bean.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The key-frames of a moving time-lapse and the gimbal's current attitude. The list stays
 * index-aligned with the photo rows of MoveTimeLapseAddAdapter: a row added, retaken, removed or
 * edited changes the key-frame at the same index. Angles are in degrees; the attitude is updated
 * from the gimbal's status pushes (MobileTimeDelayConnection).
 */
public class MobileTimeDelayMessige {
    private static final MobileTimeDelayMessige instance = new MobileTimeDelayMessige();

    private final List<Location> list = new CopyOnWriteArrayList<>();
    private volatile double pitch;
    private volatile double yall;

    public static MobileTimeDelayMessige getInstance() {
        return instance;
    }

    public List<Location> getList() {
        return list;
    }

    public double getPitch() {
        return pitch;
    }

    public double getYall() {
        return yall;
    }

    /** The gimbal's attitude from its latest status push. */
    public void setAttitude(double pitch, double yall) {
        this.pitch = pitch;
        this.yall = yall;
    }

    /** Adds a key-frame at the current attitude. */
    public void markLocation(int time, int speed) {
        list.add(new Location(pitch, yall, time, speed));
    }

    /** Moves the key-frame at index to the current attitude (its photo was retaken). */
    public void remarkLocation(int index) {
        if (index >= 0 && index < list.size()) {
            list.get(index).setAngles(pitch, yall);
        }
    }

    public void removeLocation(int index) {
        if (index >= 0 && index < list.size()) {
            list.remove(index);
        }
    }

    public void setTime(int index, int time) {
        if (index >= 0 && index < list.size()) {
            list.get(index).setTime(time);
        }
    }

    public void setSpeed(int index, int speed) {
        if (index >= 0 && index < list.size()) {
            list.get(index).setSpeed(speed);
        }
    }

    public void resetlist() {
        list.clear();
    }
}
