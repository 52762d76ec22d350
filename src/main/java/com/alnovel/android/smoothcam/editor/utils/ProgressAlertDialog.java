/*
 * Shows export progress in a dialog the user cannot dismiss, and a worker thread may report a
 * percentage at any time. Each report is clamped and stored on the main thread, then drawn once
 * the views exist. A value reported before onCreate is kept and shown when the layout is inflated.
 */
package com.alnovel.android.smoothcam.editor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;

/**
 * Export progress: a bar and a percentage that the user can't dismiss. setProgress may be called
 * from the editing worker thread; it is shown on the main thread.
 */
public class ProgressAlertDialog extends Dialog {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView tvProgress;
    private int progress;

    public ProgressAlertDialog(Context context) {
        super(context);
        // Blocks the back key as well as touches outside, so the dialog stays up until code
        // dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_editor_progress);
        progressBar = findViewById(R.id.editor_progress_bar);
        tvProgress = findViewById(R.id.editor_progress_text);
        // Draws any progress stored by setProgress before the views existed.
        show(progress);
    }

    /** percent: 0 to 100. */
    public void setProgress(final int percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Clamps to the bar's range: 130 becomes 100 and -5 becomes 0.
                progress = Math.max(0, Math.min(100, percent));
                show(progress);
            }
        });
    }

    private void show(int percent) {
        // The views are null until onCreate; the stored value is drawn there instead.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(percent);
        tvProgress.setText(getContext().getString(R.string.editor_progress, percent));
    }
}
