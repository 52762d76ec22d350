/*
 * Dismisses the calibration dialog held by the progress runnable's command handler. It is posted
 * one second after a success push shows its text.
 */
package com.alnovel.android.smoothcam.activity;

class CalibrationSuccessDismissRunnable implements Runnable {
    final CalibrationProgressRunnable progressRunnable;

    CalibrationSuccessDismissRunnable(CalibrationProgressRunnable progressRunnable) {
        this.progressRunnable = progressRunnable;
    }

    public void run() {
        CalibrationCmdHandler calibrationHandler = progressRunnable.calibrationHandler;
        calibrationHandler.dialog.dismiss();
    }
}
