/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): what both picker views share. The
 * builder's layout (setLayoutRes) is inflated and handed to the CustomListener; the wheels
 * (NumberPickers) go into its view with id "timepicker" / "optionspicker" when it has one, else
 * into its root. A view with id "btnSubmit" confirms, "btnCancel" closes. show() adds the picker
 * to the decor view (the activity's content when none is set); back closes it unless
 * setKeyBackCancelable(false).
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final ViewGroup rootView;
    protected final ViewGroup wheels;
    private boolean keyBackCancelable = true;

    protected BasePickerView(PickerOptions options, String wheelContainerId) {
        this.options = options;
        FrameLayout root = new FrameLayout(options.context);
        root.setBackgroundColor(options.bgColor);
        ViewGroup container = null;
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, root, false);
            root.addView(custom);
            container = find(custom, wheelContainerId);
            if (container == null && custom instanceof ViewGroup) container = (ViewGroup) custom;
            View submit = findView(custom, "btnSubmit");
            if (submit != null) submit.setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            View cancel = findView(custom, "btnCancel");
            if (cancel != null) cancel.setOnClickListener(v -> dismiss());
            if (options.customListener != null) options.customListener.customLayout(custom);
        }
        LinearLayout row = new LinearLayout(options.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        (container != null ? container : root).addView(row, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheels = row;
        rootView = root;
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyBackCancelable && isShowing()) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    private ViewGroup find(View root, String idName) {
        View v = findView(root, idName);
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    private View findView(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", options.context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    /** A wheel styled as the builder asked, added to the wheel row. */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setTextColor(options.textColorCenter);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                options.context.getResources().getDisplayMetrics()));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(wheel, lp);
        return wheel;
    }

    /** Hands the current selection to the select listener. */
    public abstract void returnData();

    public void setKeyBackCancelable(boolean keyBackCancelable) {
        this.keyBackCancelable = keyBackCancelable;
    }

    /**
     * The picker is added here and removed in dismiss at once, where the real picker animates in
     * and out.
     */
    public void show() {
        if (isShowing()) return;
        ViewGroup parent = options.decorView;
        if (parent == null && options.context instanceof Activity) {
            parent = ((Activity) options.context).findViewById(android.R.id.content);
        }
        if (parent == null) return;
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.requestFocus();
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
