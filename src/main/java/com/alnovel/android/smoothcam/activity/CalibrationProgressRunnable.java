/*
 * Applies one calibration progress push to the calibration dialog through the shared
 * CalibrationCmdHandler, whose timeout handler, progress view, dialog and success runnable it
 * reads and updates. Each run re-arms the one-second timeout and records the push time on the
 * activity, then branches on the push status. Statuses 0 and 1 update the percentage. Statuses 2
 * and 3 show the final text, remove the activity's command handler from the protocol service and
 * post a dismiss one second later. The success runnable field is the only handler state it writes,
 * so later pushes can see that an early success is already pending.
 */
package com.alnovel.android.smoothcam.activity;

import android.os.Handler;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;

import utils.sys.ToastUtil;

class CalibrationProgressRunnable implements Runnable {
    final CalibrationCmdHandler calibrationHandler;
    final CommProtocolCmd.acaProgressPush push;

    CalibrationProgressRunnable(CalibrationCmdHandler calibrationHandler, CommProtocolCmd.acaProgressPush push) {
        this.calibrationHandler = calibrationHandler;
        this.push = push;
    }

    public void run() {
        CalibrationCmdHandler calibrationHandler = this.calibrationHandler;
        // Each push restarts the timeout.
        calibrationHandler.timeoutHandler.removeCallbacks(calibrationHandler.timeoutRunnable);
        // With pushes arriving less than a second apart the timeout never runs; one gap of a
        // second or more lets the handler's timeout runnable end the dialog.
        calibrationHandler.timeoutHandler.postDelayed(calibrationHandler.timeoutRunnable, 1000);
        calibrationHandler.activity.lastTime = System.currentTimeMillis();
        switch (push.status) {
            // Still calibrating: show progress.
            case 0:
            case 1: {
                int progress = push.progress;
                // Example: a push with progress 42 fills the wave to 42 and labels it "42%".
                calibrationHandler.progressView.setCurrent(progress, String.valueOf(progress) + "%");
                // The first push above 95 posts the success runnable; a final status cancels it.
                if (progress > 95 && calibrationHandler.successRunnable == null) {
                    // The field is set before posting, so a later push above 95, such as 97 after
                    // 96, finds it non-null and posts nothing more.
                    calibrationHandler.successRunnable = new CalibrationSuccessRunnable(this);
                    calibrationHandler.timeoutHandler.postDelayed(calibrationHandler.successRunnable, 1000);
                }
                break;
            }
            // Finished successfully.
            case 2: {
                calibrationHandler.progressView.setCurrent(100, calibrationHandler.activity.getString(R.string.device_calibration_success));
                ToastUtil.show(calibrationHandler.activity.getBaseContext(), calibrationHandler.activity.getString(R.string.device_calibration_success));
                // This is the same handler setCalibrationHandler added to the protocol service
                // when the calibration write was acknowledged.
                ProtocolService.getService().removeCmdHandler(calibrationHandler.activity.handler);
                // A new Handler on the current thread's looper delays the dismiss so the final
                // text stays readable for a second.
                new Handler().postDelayed(new CalibrationSuccessDismissRunnable(this), 1000);
                calibrationHandler.timeoutHandler.removeCallbacks(calibrationHandler.timeoutRunnable);
                // Cancelling a pending early-success runnable keeps it from toasting and
                // dismissing a second time after this final status.
                calibrationHandler.timeoutHandler.removeCallbacks(calibrationHandler.successRunnable);
                break;
            }
            // Finished with failure.
            case 3: {
                calibrationHandler.progressView.setCurrent(100, calibrationHandler.activity.getString(R.string.device_calibration_fail));
                ProtocolService.getService().removeCmdHandler(calibrationHandler.activity.handler);
                new Handler().postDelayed(new CalibrationFailDismissRunnable(this), 1000);
                calibrationHandler.timeoutHandler.removeCallbacks(calibrationHandler.timeoutRunnable);
                calibrationHandler.timeoutHandler.removeCallbacks(calibrationHandler.successRunnable);
                break;
            }
        }
    }
}
