/*
 * Full-screen waiting screen for panorama stitching. It starts HandlerService on create and stops
 * it on destroy, and handles EventBus events on the main thread. A ProgressEvent moves the
 * progress bar. A StitchEvent hides the bar and tip, opens PlaySlidePictureActivity with the
 * result path if stitching succeeded, then finishes. A TimerDelayEvent with mode 7 deletes the
 * panorama temp files, posts a failed StitchEvent and finishes.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.event.ProgressEvent;
import com.alnovel.android.smoothcam.event.StitchEvent;
import com.alnovel.android.smoothcam.event.TimerDelayEvent;
import com.alnovel.android.smoothcam.services.HandlerService;
import com.alnovel.android.smoothcam.view.PhotoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PanoramaActivity extends BaseActivity {

	private PhotoView imageView;
	private TextView textView;
	private Intent intentService;
	private ProgressBar progressBar;

	private void initView() {
		progressBar = findViewById(R.id.progressBar);
		textView = findViewById(R.id.tv_tip);
		imageView = findViewById(R.id.imageView);
		imageView.enable();
		imageView.enableRotate();
		imageView.setMaxScale(4.0f);
	}

	private void showPic(String path) {
		Intent intent = new Intent(this, PlaySlidePictureActivity.class);
		// The stitched image path is handed over under the "path" key.
		intent.putExtra("path", path);
		startActivity(intent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleStitch(ProgressEvent event) {
		// ProgressBar clamps the value to its own range, so an out-of-range progress shows as
		// empty or full.
		progressBar.setProgress(event.getProgress());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			View decorView = window.getDecorView();
			// These flags let the content draw behind the status and navigation bars; with the
			// transparent colours below, the bars overlay the image.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		// Applied on every API level, so the status bar is hidden even below 21.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_panorama);
		EventBus.getDefault().register(this);
		initView();
		// The intent is kept so onDestroy can stop the same service.
		intentService = new Intent(this, HandlerService.class);
		startService(intentService);
	}

	@Override
	protected void onDestroy() {
		stopService(intentService);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerDelay(TimerDelayEvent event) {
		// Only mode 7 is acted on; any other mode is ignored.
		if (event.getMode() == 7) {
			CameraConstants.deletePanoTempFiles(this, CameraConstants.getPanoTempFiles());
			// This activity is itself subscribed to StitchEvent, and a MAIN post from the main
			// thread is delivered at once, so showStitchPic also runs here.
			EventBus.getDefault().post(new StitchEvent(false));
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showStitchPic(StitchEvent event) {
		progressBar.setVisibility(View.INVISIBLE);
		textView.setVisibility(View.INVISIBLE);
		if (event.isStitch()){
			showPic(event.getPath());
		}
		// The screen closes whether or not stitching succeeded.
		finish();
	}
}
