/*
 * Onboarding screen that requests camera, storage, location and microphone permissions, then moves
 * to MainActivity once all four are granted. Each permission has a switch that shows its state.
 * askAll requests all four on create and from the all button, a switch click requests only its own
 * permission, and onResume re-reads the actual grants. Every path ends in checkAll, which starts
 * MainActivity and finishes as soon as every entry in permissionALL is granted. onCreate must set
 * locationPermission and permissionALL, which depend on the API level, before askAll, onResume or
 * checkAll read them.
 */
package com.alnovel.android.smoothcam.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.protocol.Bangjudge;
import com.alnovel.android.smoothcam.rxpermissions2.IntentUtils;
import com.alnovel.android.smoothcam.rxpermissions2.Permission;
import com.alnovel.android.smoothcam.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import utils.sys.ToastUtil;

public class PermissionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The switches show grant state. A click starts a request, and the result then sets the
	 * checked state, overriding whatever the click toggled.
	 */
	private Switch swCamera, swPicture, swLocation, swMicrophone;
	private TextView tvNext, tvAll;
	/**
	 * The four permissions checkAll requires; onCreate fills it, and its location entry always
	 * matches locationPermission.
	 */
	private String[] permissionALL;
	private String locationPermission;

	private void askAll() {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.setLogging(true);
		// requestEach emits one Permission per requested name, so accept runs once for each of the
		// four. Each run updates only the matching switch and then calls checkAll.
		rxPermissions.requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, locationPermission, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(Permission permission) throws Exception {
				if (permission.name.equalsIgnoreCase(Manifest.permission.CAMERA)) {
					if (permission.granted) {
						swCamera.setChecked(true);
					} else if (permission.shouldShowRequestPermissionRationale) {
						swCamera.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_camera_permission);
					} else {
						swCamera.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_camera_permission);
					}
				}
				if (permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (permission.granted) {
						swPicture.setChecked(true);
					} else if (permission.shouldShowRequestPermissionRationale) {
						swPicture.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_storage_permission);
					} else {
						swPicture.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_storage_permission);
					}
				}
				// Compared against the field rather than a constant, so this matches whichever of
				// fine or coarse location onCreate chose.
				if (permission.name.equalsIgnoreCase(locationPermission)) {
					if (permission.granted) {
						swLocation.setChecked(true);
					} else if (permission.shouldShowRequestPermissionRationale) {
						swLocation.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_location_permission);
					} else {
						swLocation.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_location_permission);
					}
				}
				if (permission.name.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
					if (permission.granted) {
						swMicrophone.setChecked(true);
					} else if (permission.shouldShowRequestPermissionRationale) {
						swMicrophone.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_audio_permission);
					} else {
						swMicrophone.setChecked(false);
						ToastUtil.show(PermissionActivity.this, R.string.request_audio_permission);
					}
				}

				checkAll();
			}
		});
	}

	private void checkAll() {
		boolean isAll = true;
		// isAll is combined with &&, so one denied permission makes it false for good, and
		// short-circuiting skips the remaining checks. Example: camera granted and audio denied
		// gives false on the second entry, and storage and location are never queried.
		for (int i = 0; i < permissionALL.length; i++) {
			isAll = isAll && (ContextCompat.checkSelfPermission(this, permissionALL[i]) == PackageManager.PERMISSION_GRANTED);
		}
		// Once it has moved on, later results (one per permission) start nothing more.
		if (isAll && !isFinishing()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ck_camera:
				// A single-permission request emits one Boolean, so accept runs once per click.
				new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (!granted) {
							ToastUtil.show(PermissionActivity.this, R.string.request_camera_permission);
						}
						swCamera.setChecked(granted);
						checkAll();
					}
				});
				break;
			case R.id.ck_picture:
				new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (!granted) {
							ToastUtil.show(PermissionActivity.this, R.string.request_storage_permission);
						}
						swPicture.setChecked(granted);
						checkAll();
					}
				});
				break;
			case R.id.tv_next:
				// Opens the permission settings through IntentUtils; when the user comes back,
				// onResume resyncs the switches and calls checkAll.
				IntentUtils.gotoPermissionSetting();
				break;
			case R.id.ck_location:
				new RxPermissions(this).request(locationPermission).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (!granted) {
							ToastUtil.show(PermissionActivity.this, R.string.request_location_permission);
						}
						swLocation.setChecked(granted);
						checkAll();
					}
				});
				break;
			case R.id.ck_microphone:
				new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (!granted) {
							ToastUtil.show(PermissionActivity.this, R.string.request_audio_permission);
						}
						swMicrophone.setChecked(granted);
						checkAll();
					}
				});
				break;
			case R.id.tv_all:
				askAll();
				break;
			case R.id.tv_enter_main:
				// This path starts MainActivity without requiring any permission.
				startActivity(new Intent(this, MainActivity.class));
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		//不是刘海屏的手机隐藏
		if (!Bangjudge.isbang(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.activity_permission);
		// Fine location is requested on Q and above, coarse location below, and permissionALL is
		// built to match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
			permissionALL = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
		} else {
			locationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
			permissionALL = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
		}
		// The switches must be found before askAll, because its callbacks set their checked state.
		swCamera = findViewById(R.id.ck_camera);
		swPicture = findViewById(R.id.ck_picture);
		swLocation = findViewById(R.id.ck_location);
		swMicrophone = findViewById(R.id.ck_microphone);
		tvAll = findViewById(R.id.tv_all);
		tvNext = findViewById(R.id.tv_next);
		swCamera.setOnClickListener(this);
		swPicture.setOnClickListener(this);
		swLocation.setOnClickListener(this);
		swMicrophone.setOnClickListener(this);
		tvAll.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		findViewById(R.id.tv_enter_main).setOnClickListener(this);
		askAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, so the switches follow the real
		// grants even when they were changed outside the app.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			swCamera.setChecked(true);
		}else {
			swCamera.setChecked(false);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			swMicrophone.setChecked(true);
		}else {
			swMicrophone.setChecked(false);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			swPicture.setChecked(true);
		}else {
			swPicture.setChecked(false);
		}
		if (ContextCompat.checkSelfPermission(this, locationPermission) == PackageManager.PERMISSION_GRANTED) {
			swLocation.setChecked(true);
		}else {
			swLocation.setChecked(false);
		}
		// If everything was granted, for example in settings, returning to this screen moves
		// straight on to MainActivity.
		checkAll();
	}
}
