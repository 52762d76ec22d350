package com.alnovel.android.smoothcam.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.language.SPUtil;

/**
 * The user agreement and privacy notice shown on first use. "Agree" records the acceptance (so
 * it isn't shown again) and tells the listener; "Disagree" closes the screen that showed it.
 */
public class UserAgreementDialog extends Dialog {

    public interface OnClickListener {
        void onRightClick();
    }

    private final Activity activity;
    private OnClickListener listener;

    public UserAgreementDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_agreement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView disagree = findViewById(R.id.tv_agreement_disagree);
        TextView agree = findViewById(R.id.tv_agreement_agree);
        disagree.setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
        agree.setOnClickListener(v -> {
            SPUtil.getInstance(getContext()).setFirstUseApp(false);
            dismiss();
            if (listener != null) {
                listener.onRightClick();
            }
        });
    }
}
