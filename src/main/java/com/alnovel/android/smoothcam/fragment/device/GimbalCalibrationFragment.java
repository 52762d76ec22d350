/*
 * The calibration runs once per dialog. start registers a progress handler with ProtocolService
 * and writes the parameter on a worker thread, progress pushes are posted to the main thread, and
 * a watchdog runnable ends the run when pushes stop. Every ending goes through finish, which the
 * finished flag lets run once; it removes the handler and posts the outcome. onDestroyView does
 * the same cleanup without an outcome when the dialog goes away mid-run.
 */
package com.alnovel.android.smoothcam.fragment.device;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.event.CalibrationEvent;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;

import org.greenrobot.eventbus.EventBus;

/**
 * Gimbal calibration from the camera screen. The tip asks to put the gimbal down level; confirm
 * writes 1 to the gimbal's user parameter 5, and its progress pushes (CMD_ACA_PROGRESS, each acked)
 * fill the bar until it reports success or failure, or no push comes for TIMEOUT_MS. The camera
 * screen hears of it through CalibrationEvent (1 this dialog's view to turn with the phone,
 * 2 started, 3 success, 4 failure).
 */
public class GimbalCalibrationFragment extends DialogFragment {
    static final int GIMBAL_ID = 1;
    static final int PARAM_CALIBRATION = 5;
    /**
     * Length of the watchdog, in milliseconds, armed at start and after each progress push.
     */
    static final int TIMEOUT_MS = 3000;
    private static final String ARG_ANGLE = "angle";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProtocolService.cmdHandler progressHandler;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvTip;
    private View buttons;
    /**
     * Set by the first finish or by onDestroyView; later pushes, timeouts and failure posts are
     * then ignored.
     */
    private boolean finished;

    /**
     * Kept as a single instance so that removeCallbacks cancels exactly the pending timeout.
     */
    private final Runnable timeout = () -> finish(false);

    /**
     * A calibration dialog turned to the phone's angle.
     */
    public static GimbalCalibrationFragment getGimbalDialog(int angle) {
        GimbalCalibrationFragment fragment = new GimbalCalibrationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ANGLE, angle);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside touches cannot close the dialog, so a started calibration only
        // ends through finish; before start, the cancel button closes it.
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gimbal_calibration, container, false);
        // Without arguments, the dialog stays unrotated.
        view.setRotation(getArguments() == null ? 0 : getArguments().getInt(ARG_ANGLE));
        tvTip = view.findViewById(R.id.tv_calibration_tip);
        progressBar = view.findViewById(R.id.pb_calibration);
        tvProgress = view.findViewById(R.id.tv_calibration_progress);
        buttons = view.findViewById(R.id.ll_calibration_buttons);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> start());
        // Lets the camera screen turn this view as the phone turns.
        EventBus.getDefault().post(new CalibrationEvent(CalibrationEvent.TYPE_VIEW, view));
        return view;
    }

    private void start() {
        // The buttons are hidden, so the run can be neither cancelled nor started a second time.
        buttons.setVisibility(View.GONE);
        tvTip.setText(R.string.device_calibration_keep_still);
        progressBar.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        tvProgress.setText("0%");
        EventBus.getDefault().post(new CalibrationEvent(CalibrationEvent.TYPE_START));
        // Built here on the main thread and registered on the worker thread below before the
        // parameter is written, so a push sent right after the write is not missed.
        progressHandler = new ProtocolService.cmdHandler(CommProtocolCmd.CMD_ACA_PROGRESS, 0) {
            @Override
            public int handler(CommProtocol.cmdFrame frame) {
                final CommProtocolCmd.acaProgressPush push = new CommProtocolCmd.acaProgressPush(frame.body);
                // Each push is answered with a reply frame that carries the same cmd_id, with
                // sender and receiver swapped.
                CommProtocol.cmdFrame ack = new CommProtocol.cmdFrame();
                ack.cmd_type = 1;
                ack.cmd_id = frame.cmd_id;
                ack.id_sender = frame.id_receiver;
                ack.id_receiver = frame.id_sender;
                ProtocolService service = ProtocolService.getService();
                if (service != null) service.sendCmd(ack);
                // The UI update goes to the main thread through mainHandler.
                mainHandler.post(() -> onProgress(push));
                return 0;
            }
        };
        // Armed before the write: if no push arrives within 3000 ms, the run ends as failed.
        mainHandler.postDelayed(timeout, TIMEOUT_MS);
        // The service lookup and the parameter write run on a separate thread; only a failure is
        // reported back, posted to the main thread.
        new Thread(() -> {
            ProtocolService service = ProtocolService.getService();
            if (service == null) {
                mainHandler.post(() -> finish(false));
                return;
            }
            service.addCmdHandler(progressHandler);
            CommProtocolCmd.userParamAck ack = DeviceControl.setUserParam(GIMBAL_ID, PARAM_CALIBRATION, new byte[]{1});
            // A missing reply or a nonzero status fails the run; on success the run waits for
            // progress pushes.
            if (ack == null || ack.status != 0) {
                mainHandler.post(() -> finish(false));
            }
        }).start();
    }

    private void onProgress(CommProtocolCmd.acaProgressPush push) {
        // A push that was already posted when the run ended is dropped.
        if (finished) return;
        mainHandler.removeCallbacks(timeout);
        // Status 2 ends the run as success and 3 as failure. Any other status carries a
        // percentage: progress 40 sets the bar to 40 and the text to "40%".
        switch (push.status) {
            case 2:
                finish(true);
                break;
            case 3:
                finish(false);
                break;
            default:
                progressBar.setProgress(push.progress);
                tvProgress.setText(push.progress + "%");
                // Each push re-arms the watchdog. Pushes at 1 s and 2.5 s after start keep the run
                // alive; if nothing follows, it fails at 5.5 s.
                mainHandler.postDelayed(timeout, TIMEOUT_MS);
                break;
        }
    }

    private void finish(boolean success) {
        if (finished) return;
        finished = true;
        mainHandler.removeCallbacks(timeout);
        ProtocolService service = ProtocolService.getService();
        if (service != null && progressHandler != null) service.removeCmdHandler(progressHandler);
        // Fills the bar on success, for example when the last push showed 97.
        if (success && progressBar != null) progressBar.setProgress(100);
        EventBus.getDefault().post(new CalibrationEvent(success ? CalibrationEvent.TYPE_SUCCESS : CalibrationEvent.TYPE_FAIL));
        // The state-loss-tolerant dismiss is used because finish can run after the activity has
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog went away mid-run, so the watchdog and handler are cleaned up without posting
        // a result. Before start, progressHandler is null and there is nothing to clean up.
        if (!finished && progressHandler != null) {
            finished = true;
            mainHandler.removeCallbacks(timeout);
            ProtocolService service = ProtocolService.getService();
            if (service != null) service.removeCmdHandler(progressHandler);
        }
    }
}
