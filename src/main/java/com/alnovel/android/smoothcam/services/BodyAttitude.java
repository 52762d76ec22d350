package com.alnovel.android.smoothcam.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.alnovel.android.smoothcam.protocol.math.Quaternion;

/**
 * Turns game rotation vector readings into a body attitude and passes each reading to the
 * listener, both as three angles and as a quaternion. Sensor updates begin as soon as the object
 * is constructed, and stop when a newer one is constructed or release is called.
 */
public class BodyAttitude implements SensorEventListener {

    public interface BodyAttitudeListener {

        void onBodyAttitudeChanged(float pitch, float row, float yaw);

        void onBodyAttitudeChanged(Quaternion quaternion);

    }

    /** The instance whose sensor updates run. */
    private static BodyAttitude current;

    private SensorManager       mSensorManager;
    private Sensor              mSensor;
    /**
     * A no-op default lets sensor events arrive before setListener is called. Events call the
     * listener without a null check, so it must never be set to null.
     */
    private BodyAttitudeListener listener = new BodyAttitudeListener() {
        @Override
        public void onBodyAttitudeChanged(float pitch, float row, float yaw) {

        }

        @Override
        public void onBodyAttitudeChanged(Quaternion quaternion) {

        }
    };

    public BodyAttitude(Context context) {
        Log.d("BodyAttitude", "BodyAttitude");
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor        = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        release();
        current = this;
    }

    /** Stops the sensor updates of the running instance, if any. */
    public static void release() {
        if (current != null) {
            current.mSensorManager.unregisterListener(current);
            current = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            float[] rM = new float[4];
            SensorManager.getQuaternionFromVector(rM, event.values);
            // getQuaternionFromVector yields (w, x, y, z); rotate into the body frame
            Quaternion q = new Quaternion(rM[1], rM[2], rM[3], rM[0]);
            // Quaternion products do not commute, so these two rotations and the sign flips after
            // them must stay in this order.
            q = q.mult(Quaternion.fromAngles(-(float) Math.PI / 2, 0, 0));
            q = q.mult(Quaternion.fromAngles(0, 0, -(float) Math.PI / 2));
            q.x = -q.x;
            q.z = -q.z;
            float[] mAngle;
            mAngle = q.toAngles(null);
            // Both callbacks see the same adjusted quaternion, so the angles and q always agree.
            listener.onBodyAttitudeChanged(mAngle[0], mAngle[1], mAngle[2]);
            listener.onBodyAttitudeChanged(q);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setListener(BodyAttitudeListener listener) {this.listener = listener;}


}
