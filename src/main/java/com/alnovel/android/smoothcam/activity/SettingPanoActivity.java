/*
 * Builds a single-choice list of "WxH" strings from the camera's supported picture sizes and
 * checks the saved one. A tap writes the tapped size to the preferences straight away, so there is
 * no separate save step. Finish goes back to the camera screen and the back arrow just closes this
 * one.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnovel.android.smoothcam.R;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Panorama quality: the picture size each panorama shot is taken at, stored as "WxH" under
 * "pano_picture_size" in the default preferences (the camera screen reads it for its panorama
 * shots; the camera reset writes 1280x720). The choices are the picture sizes the open camera
 * supports.
 */
public class SettingPanoActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY = "pano_picture_size";
    private static final String DEFAULT_SIZE = "1280x720";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pano);
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        final List<String> sizes = new ArrayList<>();
        // Null when the engine has no list, for example with no camera open; the list then holds
        // only the saved size.
        List<Size> supported = CameraEngine.getSupportedPhoSizes();
        if (supported != null) {
            for (Size size : supported) sizes.add(size.getWidth() + "x" + size.getHeight());
        }
        String current = preference.getString(KEY, DEFAULT_SIZE);
        // A saved size the camera does not offer is put first so it can still be shown as checked.
        // For example, the 1280x720 default on a camera without it becomes row 0.
        if (!sizes.contains(current)) sizes.add(0, current);
        ListView list = findViewById(R.id.lv_pano);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, sizes));
        // After the previous step, current is always in sizes, so indexOf never returns -1 here.
        list.setItemChecked(sizes.indexOf(current), true);
        list.setOnItemClickListener((parent, view, position, id) ->
                preference.edit().putString(KEY, sizes.get(position)).apply());
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish) {
            Intent intent = new Intent(this, CameraActivity.class);
            // CLEAR_TOP brings back the camera screen already in the stack and closes every screen
            // above it, this one included.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }
}
