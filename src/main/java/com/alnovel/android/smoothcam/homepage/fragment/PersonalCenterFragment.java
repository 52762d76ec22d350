/*
 * Settings page that shows the app cache size and the storage path choice, and routes taps on its
 * four click areas. onViewCreated binds the areas to onClick and fills the cache and path labels.
 * onClick opens the language or about screens, shows the path dialog, or confirms a cache clear
 * through a two-button dialog. The path is kept in the default SharedPreferences under
 * WelcomeActivity.DEFAULT_FILE_PATH, with WelcomeActivity.system_path as both the default and the
 * only value the dialog writes.
 */
package com.alnovel.android.smoothcam.homepage.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.LanguageActivity;
import com.alnovel.android.smoothcam.activity.UserPermissionActivity;
import com.alnovel.android.smoothcam.activity.WelcomeActivity;
import com.alnovel.android.smoothcam.view.dialog.DoubleBtnDialog;

import utils.io.DataCleanManager;
import utils.sys.DensityUtil;
import utils.sys.ToastUtil;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

    private View about, language, path, cache;
    private TextView tvCache, tvPath;

    private void showPathDialog() {
        if (getContext() == null) {
            return;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_store_path, null);
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(view);
        CheckBox checkBox0 = view.findViewById(R.id.cb_0);
        preferences.getString(WelcomeActivity.DEFAULT_FILE_PATH, WelcomeActivity.system_path);
        // The dialog offers only the system path, so its single checkbox is always shown checked.
        checkBox0.setChecked(true);
        view.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the system path with apply(), which writes in the background, then closes
                // the dialog.
                preferences.edit().putString(WelcomeActivity.DEFAULT_FILE_PATH, WelcomeActivity.system_path).apply();
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sized after show() to 325 by 200 dp, converted to pixels for the current screen density.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dp2px(getContext(), 325);
        lp.height = DensityUtil.dp2px(getContext(), 200);
        window.setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        if (getContext() == null) {
            return;
        }
        Intent intent = null;
        // Path and cache taps are handled here and return; only the language and about cases reach
        // startActivity with a non-null intent, and unknown ids return early.
        switch (v.getId()) {
            case R.id.path_click_stub:
                showPathDialog();
                return;
            case R.id.language_click_stub:
                intent = new Intent(getContext(), LanguageActivity.class);
                break;
            case R.id.about_click_stub:
                intent = new Intent(getContext(), UserPermissionActivity.class);
                break;

            case R.id.cache_click_stub:
                DoubleBtnDialog d = new DoubleBtnDialog(getActivity());
                d.setDialogTitleTv(R.string.clear_cache);
                d.setDialogContentTv(R.string.dialog_clear_cache);
                d.setDialogListener(new DoubleBtnDialog.DialogListener() {
                    @Override
                    public void onClickLeftBtn() {

                    }

                    @Override
                    public void onClickRightBtn() {
                        DataCleanManager.cleanInternalCache(getActivity());
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.cache_clear));
                        try {
                            tvCache.setText(DataCleanManager.getCacheSize(getActivity().getCacheDir()));
                        } catch (Exception e) {
                            ToastUtil.show(getActivity(),getActivity().getString(R.string.cache_fail));
                            e.printStackTrace();
                        }
                        d.dismiss();
                    }

                    @Override
                    public void checked(boolean isChecked) {

                    }
                });
                d.setTitleVisible(true);
                d.show();

                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_center, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        about = view.findViewById(R.id.about_click_stub);
        language = view.findViewById(R.id.language_click_stub);
        path = view.findViewById(R.id.path_click_stub);
        cache = view.findViewById(R.id.cache_click_stub);
        about.setOnClickListener(this);
        language.setOnClickListener(this);
        path.setOnClickListener(this);
        cache.setOnClickListener(this);
        tvCache = view.findViewById(R.id.tv_storage);
        tvPath = view.findViewById(R.id.tv_default_path);
        // The cache size is measured when the view is created; an exception is only logged, and
        // the label keeps its layout text.
        try {
            tvCache.setText(DataCleanManager.getCacheSize(getActivity().getCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String current_path = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(WelcomeActivity.DEFAULT_FILE_PATH, WelcomeActivity.system_path);
        // Any stored value other than the system path shows the custom path label.
        if (current_path.equals(WelcomeActivity.system_path)) {
            tvPath.setText(getString(R.string.system_camera));
        } else {
            tvPath.setText(getString(R.string.custom_path));
        }
    }
}
