/*
 * Shows details for one media file. The "path" intent extra goes to a MediaInfoAdapter in a
 * vertical list, and the header becomes photo info when the path ends in "jpg" and video info
 * otherwise.
 */
package com.alnovel.android.smoothcam.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.MediaInfoAdapter;

public class MediaInfoActivity extends BaseActivity {


	private RecyclerView rvInfo;
	private TextView textView;

	private void initView() {
		rvInfo = findViewById(R.id.rv_info);
		rvInfo.setLayoutManager(new LinearLayoutManager(this));
		String path = getIntent().getStringExtra("path");
		rvInfo.setAdapter(new MediaInfoAdapter(this, path));
		textView = findViewById(R.id.textView);
		// endsWith is case-sensitive, so a path ending in "JPG" gets the video header.
		if (path.endsWith("jpg")){
			textView.setText(R.string.photo_info);
		}else{
			textView.setText(R.string.video_info);
		}
		findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_info);
		initView();
	}
}
