/*
 * Camera settings menu: its rows open ResolutionActivity or SettingPanoActivity, the finish button
 * returns to CameraActivity, and a reset row asks for confirmation before writing default sizes.
 * The defaults go to the same default SharedPreferences keys that ResolutionActivity reads, so its
 * next launch shows the reset values. onCreate sets preference before any click can reach the
 * reset dialog's confirm handler.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.protocol.Bangjudge;

import utils.sys.ScreenUtil;

public class SettingCameraActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llVidReso;
    private RelativeLayout rlBack;
    private TextView tvFinish;
    private LinearLayout llResetParams;
    private LinearLayout llPanoQuality;

    private SharedPreferences preference;
    private void initView(){
        llVidReso = findViewById(R.id.ll_vid_reso);
        llVidReso.setOnClickListener(this);
        llPanoQuality = findViewById(R.id.ll_pano_quality);
        llPanoQuality.setOnClickListener(this);
        llResetParams = findViewById(R.id.ll_camera_reset);
        llResetParams.setOnClickListener(this);
        tvFinish = (TextView)findViewById(R.id.tv_finish);
        tvFinish.setOnClickListener(this);
        rlBack = (RelativeLayout)findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
    }

    /**
     * Builds a custom confirm dialog from layout_reset_tip; its animation, width and transparent
     * background are set after show.
     */
    private void resetCamera(){
        View view = getLayoutInflater().inflate(R.layout.layout_reset_tip,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        // The width is three quarters of the shorter screen side, so the dialog fits either
        // orientation: a 1920x1080 screen gives 810 px.
        if (width > height){
            lp.width = height*3/4;
        }else {
            lp.width = width*3/4;
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvReset = view.findViewById(R.id.tv_reset);
        tvReset.setText(R.string.camera_reset_confirm);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preference.edit();
                // Writes the reset defaults: 1280x720 for panorama pictures and the front camera,
                // and 1920x1080 for the rear camera, all in the "WxH" form that ResolutionActivity
                // parses. Each apply saves the edits made so far on this editor.
                String picSize = "1280x720";
                editor.putString("pano_picture_size", picSize);
                editor.apply();
                String preSize = "1280x720";
                editor.putString("front_video_size",preSize);
                editor.apply();
                String videoSize = "1920x1080";
                editor.putString("back_video_size",videoSize);
                editor.apply();
                dialog.dismiss();
            }
        });
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without touching preferences.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                // CLEAR_TOP brings an existing CameraActivity back and closes the settings screens
                // above it.
                intent = new Intent(this, CameraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.ll_vid_reso:
                intent = new Intent(this, ResolutionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_camera_reset:
                resetCamera();
                break;
            case R.id.ll_pano_quality:
                intent = new Intent(this,SettingPanoActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        if(!Bangjudge.isbang(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting_camera);
        // The reset dialog's confirm handler writes through this field.
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        initView();
    }
}
