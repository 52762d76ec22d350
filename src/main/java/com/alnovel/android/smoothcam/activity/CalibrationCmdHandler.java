/*
 * Handles one calibration progress command from the gimbal. It decodes the push, acknowledges it
 * at once through ProtocolService, and then hands the decoded push to the UI thread. The final
 * fields are set once in the constructor and hold what CalibrationProgressRunnable needs, reaching
 * it through the reference to this handler.
 */
package com.alnovel.android.smoothcam.activity;

import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import cn.fanrunqi.waveprogress.WaveProgressView;

import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;

/**
 * Receives the gimbal's calibration progress pushes for SettingGimbalActivity: each push is acked
 * and applied on the UI thread by a CalibrationProgressRunnable (progress view, timeout, end).
 */
class CalibrationCmdHandler extends ProtocolService.cmdHandler {
    final SettingGimbalActivity activity;
    final Handler timeoutHandler;
    final Runnable timeoutRunnable;
    final WaveProgressView progressView;
    final AlertDialog dialog;
    /** Posted by the first push above 95; null until then. */
    Runnable successRunnable;

    CalibrationCmdHandler(SettingGimbalActivity activity, int cmdId, int timeout, Handler timeoutHandler,
                          Runnable timeoutRunnable, WaveProgressView progressView, AlertDialog dialog) {
        super(cmdId, timeout);
        this.activity = activity;
        this.timeoutHandler = timeoutHandler;
        this.timeoutRunnable = timeoutRunnable;
        this.progressView = progressView;
        this.dialog = dialog;
    }

    @Override
    public int handler(CommProtocol.cmdFrame frame) {
        CommProtocolCmd.acaProgressPush push = new CommProtocolCmd.acaProgressPush(frame.body);

        // The ack carries no body and reuses the push's command id. Sender and receiver are
        // swapped so the reply goes back to the unit that sent the push.
        CommProtocol.cmdFrame ack = new CommProtocol.cmdFrame();
        ack.body = null;
        ack.cmd_type = 1;
        ack.cmd_id = frame.cmd_id;
        ack.id_receiver = frame.id_sender;
        ack.id_sender = frame.id_receiver;
        ProtocolService.getService().sendCmd(ack);

        // The handler may be called off the main thread, and views must only be changed on it, so
        // the work is posted and the method returns straight away.
        activity.runOnUiThread(new CalibrationProgressRunnable(this, push));
        return 0;
    }
}
