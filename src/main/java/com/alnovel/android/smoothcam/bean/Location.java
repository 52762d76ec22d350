package com.alnovel.android.smoothcam.bean;

/**
 * One key-frame of a moving time-lapse: the gimbal's pitch and yaw (degrees) when it was marked,
 * the index of its stop time ("3".."10" s) and of its speed ("0.1°".."10°" a second) in the
 * camera screen's pickers, and, with the advanced setting, the time (h:m:s) of the move on from
 * this point instead of one derived from the speed (CameraTool times the run).
 */
public class Location {
    private double pitch;
    private double yall;
    private int time;
    private int speed;
    private boolean advanced_setup;
    private int h;
    private int m;
    private int s;

    public Location(double pitch, double yall, int time, int speed) {
        this.pitch = pitch;
        this.yall = yall;
        this.time = time;
        this.speed = speed;
    }

    public double getPitch() {
        return pitch;
    }

    public double getYall() {
        return yall;
    }

    /** Marks the point again at another gimbal attitude (a retaken key-frame). */
    public void setAngles(double pitch, double yall) {
        this.pitch = pitch;
        this.yall = yall;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public boolean isAdvanced_setup() {
        return advanced_setup;
    }

    public void setAdvanced_setup(boolean advanced_setup) {
        this.advanced_setup = advanced_setup;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }
}
