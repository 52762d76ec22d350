package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.BluetoothListAdapter;
import com.alnovel.android.smoothcam.bean.BluetoothListBean;

import java.util.ArrayList;

/**
 * The list of found gimbals on the home Bluetooth screen: a header with a camera button and a
 * refresh (scan again) button over a list of gimbals with their signal (BluetoothListAdapter).
 */
public class BluetoothListView extends LinearLayout {
    private final BluetoothListAdapter adapter = new BluetoothListAdapter(new ArrayList<>());
    private final View cameraButton;
    private final View refreshButton;

    public BluetoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_bluetooth_list, this, true);
        cameraButton = findViewById(R.id.iv_list_camera);
        refreshButton = findViewById(R.id.iv_list_refresh);
        RecyclerView list = findViewById(R.id.rv_bluetooth_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    /** Told with the row's position when a gimbal is tapped (the AdapterView argument is null). */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
        adapter.notifyDataSetChanged();
    }

    public void setCameraClickListener(View.OnClickListener listener) {
        cameraButton.setOnClickListener(listener);
    }

    public void setRefreshClickListener(View.OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setList(ArrayList<BluetoothListBean> list) {
        adapter.setBeans(list);
    }
}
