package com.alnovel.android.smoothcam.protocol.math;

/**
 * A rotation quaternion (x, y, z vector part, w scalar part), used for the phone attitude that the
 * heartbeat sends to the gimbal.
 */
public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * The Hamilton product this * q: the rotation q first, then this one.
     */
    public Quaternion mult(Quaternion q) {
        return new Quaternion(
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w,
                w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /**
     * The rotation by xAngle about X, then yAngle about Y, then zAngle about Z (radians, fixed
     * axes), i.e. qz * qy * qx. toAngles gives the same three angles back.
     */
    public static Quaternion fromAngles(float xAngle, float yAngle, float zAngle) {
        double cx = Math.cos(xAngle / 2), sx = Math.sin(xAngle / 2);
        double cy = Math.cos(yAngle / 2), sy = Math.sin(yAngle / 2);
        double cz = Math.cos(zAngle / 2), sz = Math.sin(zAngle / 2);
        return new Quaternion(
                (float) (sx * cy * cz - cx * sy * sz),
                (float) (cx * sy * cz + sx * cy * sz),
                (float) (cx * cy * sz - sx * sy * cz),
                (float) (cx * cy * cz + sx * sy * sz));
    }

    /**
     * The angles about X, Y and Z (radians) of this rotation, in the order fromAngles takes them.
     * Fills and returns angles when it has room for 3, else a new array.
     */
    public float[] toAngles(float[] angles) {
        if (angles == null || angles.length < 3) {
            angles = new float[3];
        }
        double n = x * x + y * y + z * z + w * w;
        if (n == 0) {
            angles[0] = angles[1] = angles[2] = 0;
            return angles;
        }
        double sinY = 2 * (w * y - z * x) / n;
        angles[0] = (float) Math.atan2(2 * (w * x + y * z), n - 2 * (x * x + y * y));
        angles[1] = (float) Math.asin(Math.max(-1, Math.min(1, sinY)));
        angles[2] = (float) Math.atan2(2 * (w * z + x * y), n - 2 * (y * y + z * z));
        return angles;
    }
}
