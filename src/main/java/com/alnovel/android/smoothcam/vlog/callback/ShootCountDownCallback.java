/*
 * Hooks of the vlog shooting countdown: each whole second left, and the end of the count.
 */
package com.alnovel.android.smoothcam.vlog.callback;

public interface ShootCountDownCallback {
    void atCountDown(long sec);

    void onCountDownFinish();
}
