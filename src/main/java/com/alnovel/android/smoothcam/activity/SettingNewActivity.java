package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnovel.android.smoothcam.R;

/**
 * "All settings", opened from the camera screen while a gimbal is connected: one row each for the
 * camera settings, the gimbal settings and the firmware upgrade, and two that return to the camera
 * screen with its gimbal calibration dialog or its roll auto-level panel.
 */
public class SettingNewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        findViewById(R.id.iv_setting_back).setOnClickListener(this);
        findViewById(R.id.ll_setting_camera).setOnClickListener(this);
        findViewById(R.id.ll_setting_gimbal).setOnClickListener(this);
        findViewById(R.id.ll_setting_upgrade).setOnClickListener(this);
        findViewById(R.id.ll_setting_calibration).setOnClickListener(this);
        findViewById(R.id.ll_setting_level).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_setting_back) {
            finish();
        } else if (id == R.id.ll_setting_camera) {
            startActivity(new Intent(this, SettingCameraActivity.class));
        } else if (id == R.id.ll_setting_gimbal) {
            startActivity(new Intent(this, SettingGimbalActivity.class));
        } else if (id == R.id.ll_setting_upgrade) {
            startActivity(new Intent(this, UpgradeActivity.class));
        } else if (id == R.id.ll_setting_calibration || id == R.id.ll_setting_level) {
            // Back to the camera screen (singleTask), which opens the calibration dialog (4) or
            // the panel that levels the roll to the phone (2).
            startActivity(new Intent(this, CameraActivity.class)
                    .putExtra("gimbal_event", id == R.id.ll_setting_calibration ? 4 : 2));
        }
    }
}
