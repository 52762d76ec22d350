/*
 * Ends a calibration early once progress has passed 95 and no final status cancelled this runnable
 * within a second. It shows the success text, dismisses the dialog, toasts success, removes the
 * activity's command handler from the protocol service and cancels the handler's pending timeout.
 * The null checks let it finish even when the handler holds no progress view or dialog.
 */
package com.alnovel.android.smoothcam.activity;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.services.ProtocolService;

import utils.sys.ToastUtil;

class CalibrationSuccessRunnable implements Runnable {
    final CalibrationProgressRunnable progressRunnable;

    CalibrationSuccessRunnable(CalibrationProgressRunnable progressRunnable) {
        this.progressRunnable = progressRunnable;
    }

    public void run() {
        CalibrationCmdHandler calibrationHandler = progressRunnable.calibrationHandler;
        if (calibrationHandler.progressView != null) {
            calibrationHandler.progressView.setCurrent(100, calibrationHandler.activity.getString(R.string.device_calibration_success));
        }
        if (calibrationHandler.dialog != null) {
            calibrationHandler.dialog.dismiss();
        }
        ToastUtil.show(calibrationHandler.activity.getBaseContext(), calibrationHandler.activity.getString(R.string.device_calibration_success));
        ProtocolService.getService().removeCmdHandler(calibrationHandler.activity.handler);
        calibrationHandler.timeoutHandler.removeCallbacks(calibrationHandler.timeoutRunnable);
    }
}
