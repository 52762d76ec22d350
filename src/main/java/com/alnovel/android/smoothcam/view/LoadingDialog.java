/*
 * Wraps a title-less Dialog holding the loading layout. builder must run first: until then show
 * and dismiss do nothing and isShowing is false, because the dialog is still null.
 */
package com.alnovel.android.smoothcam.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.alnovel.android.smoothcam.R;

/**
 * "Connecting..." dialog: a spinner and a text, shown while a gimbal connection is being made.
 * Build with new LoadingDialog().builder(context).
 */
public class LoadingDialog {
    private Dialog dialog;
    private View view;

    public LoadingDialog builder(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Neither Back nor a tap outside closes it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own shape visible instead
            // of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        // Showing only when not already shown lets callers call show repeatedly without stacking
        // calls on the dialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
