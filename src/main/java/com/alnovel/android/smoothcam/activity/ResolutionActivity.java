/*
 * Lets the user pick the video resolution for the active camera and stores it in the default
 * SharedPreferences. onCreate sets preference and loads the saved size before initView, which
 * marks the matching row among CameraEngine's supported sizes. Tapping a row saves that size at
 * once under front_video_size or back_video_size, chosen by CameraEngine.cameraID, and sets result
 * code 1.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.ResolutionAdapter;
import com.alnovel.android.smoothcam.protocol.Bangjudge;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;

import java.util.List;

public class ResolutionActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rlBack;
    private TextView tvFinish;
    private ListView lvReso;
    private TextView tvDesc;
    private ResolutionAdapter adapter;
    /**
     * Row shown as checked; it stays 0, the first row, when no supported size equals the saved
     * one.
     */
    private int index;
    private List<Size> sizes;
    private Size currentSize;
    private SharedPreferences preference;
    /**
     * Starts empty so that a missing preference falls back to the default in loadSize.
     */
    private String vidvalue = "";
    private Size size;

    private void initView(){
        lvReso = (ListView) this.findViewById(R.id.lv_reso);
        adapter = new ResolutionAdapter(this);

        sizes = CameraEngine.getSupportedVidSizes();

        // There is no break, so the last equal entry wins if the list repeats a size.
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i).equals(size)) {
                index = i;
            }
        }
        adapter.setCheckedIndex(index);
        lvReso.setAdapter(adapter);
        lvReso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCheckedIndex(position);
                adapter.notifyDataSetChanged();
                currentSize = sizes.get(position);
                saveSize();
                // Result code 1 is set on every pick, and the screen stays open.
                setResult(1);
            }
        });

        tvDesc = (TextView)findViewById(R.id.tv_desc);
        String front = getString(R.string.video_resolution);
        String back = getString(isFront()?R.string.Front:R.string.Rear);
        // Camera side first, then the resolution label.
        tvDesc.setText(String.format("%s%s",back,front));
        tvFinish = (TextView)findViewById(R.id.tv_finish);
        tvFinish.setOnClickListener(this);
        rlBack = (RelativeLayout)findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
    }

    private boolean isFront(){
        // Any camera id other than 0 counts as front.
        return CameraEngine.cameraID != 0;
    }

    private Size loadSize() {
        if (isFront()){
            if (preference.getString("front_video_size", null) != null) {
                vidvalue = preference.getString("front_video_size", null);
            }
        }else {
            if (preference.getString("back_video_size", null) != null) {
                vidvalue = preference.getString("back_video_size", null);
            }
        }
        // Nothing stored leaves vidvalue empty, which becomes "1920x1080".
        if (vidvalue != null && vidvalue.equals("")) vidvalue = "1920x1080";
        // Expects "WIDTHxHEIGHT": "1280x720" yields Size(1280, 720); a value without two integer
        // parts throws here.
        String[] vidres = vidvalue.split("x");
        return new Size(Integer.valueOf(vidres[0]), Integer.valueOf(vidres[1]));
    }

    private void saveSize(){
        SharedPreferences.Editor editor = preference.edit();
        // Same "WxH" format and keys that loadSize reads back.
        String value = currentSize.getWidth() + "x" + currentSize.getHeight();
        if (isFront()){
            editor.putString("front_video_size", value);
        }else {
            editor.putString("back_video_size",value);
        }
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                Intent intent = new Intent(this, CameraActivity.class);
                // CLEAR_TOP returns to an existing CameraActivity and closes the settings screens
                // stacked above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        if(!Bangjudge.isbang(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resolution);
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        size = loadSize();
        initView();
    }
}
