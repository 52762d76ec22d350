/*
 * Shows each device's firmware versions in a pull-to-refresh list and drives firmware download and
 * upgrade through DeviceUpgradeService, either for one device or for all devices in sequence.
 * Version data comes from the VersionManager singleton, and updateView polls it once a second
 * until its comparison is ready. Downloads and the all-device upgrade run on worker threads. They
 * report back through the handler field with message codes 1 to 4, or through
 * DeviceStatusEventHandler callbacks that move UI work to the main thread. UpgradeAllThread
 * upgrades devices one by one and blocks on semaphore_upgrade_all, which the status handler
 * releases when a device exits upgrade or fails. Shared flags such as upgradeProgress,
 * upgradeError and upgradeBLE carry state between these threads.
 */
package com.alnovel.android.smoothcam.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.DeviceInfoAdapter;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.VersionManager;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.protocol.Bangjudge;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.services.DeviceUpgradeService;
import com.alnovel.android.smoothcam.services.FTPService;
import com.alnovel.android.smoothcam.view.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import utils.network.NetWorkUtil;
import utils.sys.ScreenUtil;
import utils.sys.ToastUtil;

/**
 * 版本更新
 */
@SuppressLint("WrongConstant")
public class UpgradeActivity extends BasicActivity implements View.OnClickListener{
	private SwipeRefreshLayout refreshLayout;
	private static final int UPDATE_ONE=1;
	private static final int UPDATE_ALL=2;
	private Timer timer;
	private Button bt_check,bt_updateAll;
	private DeviceInfoAdapter deviceDetailsAdapter;
	private ListView deviceListView;
	/**
	 * Percent offset already covered by finished firmware downloads; DownloadFirmwareThread raises
	 * it and the download listener adds the current file's share on top.
	 */
	private int downloadProgress;
	private LoadingDialog tips;
	/**
	 * Percent of the all-device upgrade bar earned by completed devices; updateAll grows it, and
	 * the idle report treats exactly 100 as overall success.
	 */
	private int upgradeProgress;
	private TextView tipText;
	private ProgressDialog progress;
	private FTPService.DownLoadProgressListener download_listener = null;
	/**
	 * Starts with no permits, so each acquire in UpgradeAllThread blocks until the status handler
	 * releases one on exit or error of the current device.
	 */
	private	 Semaphore semaphore_upgrade_all = new Semaphore(0);
	/**
	 * updateall tells the download-finished message whether to resume the all-device path or the
	 * single doUpgrade path; stopGet, when true, makes updateView stop at its next call without
	 * the success toast.
	 */
	private boolean updateall,stopGet;
	/**
	 * False while paused, so version polling stops and network changes do not start a refresh.
	 */
	private boolean inActivity = true;
	/**
	 * updateid and tipText remember the last single-device request so doUpgrade can be replayed
	 * once its firmware download finishes.
	 */
	private int updateid;
	private RelativeLayout rlBack;
	private TextView tvFinish;
	/**
	 * Set for the device-6 stage; switches the idle report to the disconnect-and-restart dialog
	 * instead of a version recheck.
	 */
	private boolean upgradeBLE;
	/**
	 * Set by an error report and read by UpgradeAllThread after each acquire to abandon the
	 * remaining devices; cleared there.
	 */
	private boolean upgradeError;
	private View footerView;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as a window feature cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(Color.BLACK);
		}
		// Fullscreen is applied only when Bangjudge.isbang returns false.
		if (!Bangjudge.isbang(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_upgrade);
		initView();
		tips = new LoadingDialog().builder(this);
		// Starts the first version load; stopGet is normally still false here, so updateView keeps
		// polling until the comparison is ready and then shows the success toast.
		VersionManager.getInstance().update(this, () -> postUpdateViewAfterLoad());
	}

	/**
	 * 下载完毕后回调
	 */
	private void postUpdateViewAfterLoad() {
		// Posted to the main thread because updateView touches views and the adapter.
		runOnUiThread(() -> updateView());
	}

	private void postUpdateViewAfterUpdate() {
		runOnUiThread(() -> updateView());
	}

	private void dismissDialog() {
		// Requires showDialog to have run first, since progress starts null.
		progress.dismiss();
	}

	private void downloadAll(long currentSize, int count){
		// The long size is narrowed to int before dividing by count*10, then shifted by the
		// finished-download offset; with count 4, 500 gives 500/40 = 12, so with downloadProgress
		// 20 the bar shows 32.
		setCurrentProgress(((int)currentSize / (count * 10)) + downloadProgress);

	}

	private void initView(){
		refreshLayout=(SwipeRefreshLayout) findViewById(R.id.sr_refresh);
		deviceListView=(ListView) findViewById(R.id.list_device);
		// The footer holds the upgrade-all button, which is why the button is found through
		// footerView rather than the activity.
		footerView = getLayoutInflater().inflate(R.layout.device_list_footer, null);
		deviceListView.addFooterView(footerView);
		deviceDetailsAdapter=new DeviceInfoAdapter(this, VersionManager.getInstance().getDevices());
		deviceListView.setAdapter(deviceDetailsAdapter);
		// Shared by every firmware download; each report turns the bytes-so-far figure into a bar
		// position via downloadAll, using the size of VersionManager's updates list as the count.
		download_listener = new FTPService.DownLoadProgressListener() {
			@Override
			public void onDownLoadProgress(String currentStep, long downProcess, File file) {
				Log.e("activity_upgrade", currentStep + "  process:" + downProcess);
				// On the main thread: the bar's dialog is shown there, after the download has started.
				runOnUiThread(() -> downloadAll(downProcess, VersionManager.getInstance().updates.size()));
			}
		};
		bt_updateAll=(Button)footerView.findViewById(R.id.button_upgrade_all);
		bt_updateAll.setOnClickListener(this);
		bt_check=(Button)footerView.findViewById(R.id.button_stable_check);
		bt_check.setOnClickListener(this);

		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		refreshLayout.setColorSchemeResources(R.color.accent, R.color.vpi__background_holo_dark, R.color.app_blue);
		// Pulling the list re-queries versions; updateView later clears the refresh spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateVersion();
			}
		});

		tvFinish=findViewById(R.id.tv_finish);
		tvFinish.setOnClickListener(this);
		rlBack=findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);

	}

	/**
	 * 设置下载进度
	 * @param progress
	 */
	private void setCurrentProgress(int progress){
		// Values are percents since showDialog sets the maximum to 100.
		this.progress.setProgress(progress);
	}

	private void showDialog(String title){
		// A new dialog replaces the reference each time, so dismissDialog closes only the most
		// recent one; it is not cancelable and stays until code dismisses it.
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(100);
		progress.setMessage(title);
		progress.setCancelable(false);
		progress.show();
	}

	private void showTimeOutDialog() {
		View view=getLayoutInflater().inflate(R.layout.layout_version_tip, null);
		final AlertDialog dialog = new AlertDialog.Builder(UpgradeActivity.this).create();
		dialog.setView(view);
		dialog.show();
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		int screenWidth = ScreenUtil.getScreenWidth();
		int screenHeight = ScreenUtil.getScreenHeight();
		// Width is three quarters of the shorter screen side, e.g. 1920x1080 landscape gives
		// 1080*3/4 = 810 pixels.
		if (screenWidth > screenHeight) {
			// 横屏
			params.width = screenHeight * 3/4;
		}
		else {
			// 竖屏
			params.width = screenWidth * 3/4;
		}
		window.setAttributes(params);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView tv_reset_cancel = (TextView) view.findViewById(R.id.tv_reset);
		tv_reset_cancel.setText(R.string.get_version_timeout);
		TextView tv_reset_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		// Confirm retries the version query; cancel closes the activity.
		tv_reset_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				updateVersion();
			}
		});
		TextView tv_reset_cancels = (TextView) view.findViewById(R.id.tv_cancel);
		tv_reset_cancels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
		ToastUtil.show(this, R.string.get_version_timeout);
	}

	@SuppressLint("WrongConstant")
	private void showTips(){
   		// Duration 0 is the short toast length; the button is re-enabled because the upgrade-all
   		// click disables it before reaching here.
   		Toast.makeText(this,R.string.device_not_connect, 0).show();
    	bt_updateAll.setClickable(true);
	}

	/**
	 * Checks run in order: no devices to update, then the VersionManager canUpdate limit. Only
	 * when both pass does it download missing firmware or start UpgradeAllThread. After a
	 * download, message 2 calls tryUpgrade again because updateall is set, so the upgrade starts
	 * once the files exist.
	 */
	private void tryUpgrade() {
		int error;
		if (VersionManager.getInstance().updateDevices.size() == 0) {
			error = R.string.upgrade_no_tip;
		} else if (!VersionManager.getInstance().canUpdate) {
			error = R.string.version_limit_tip;
		} else {
			int info;
			if (VersionManager.getInstance().needDownload(this)) {
				new DownloadFirmwareThread().start();
				info = R.string.download_hold_on;
			} else {
				// 开始升级
				new UpgradeAllThread(VersionManager.getInstance().updateDevices).start();
				info = R.string.upgrade_hold_on;
			}
			showDialog(getString(info));
			// Stays disabled until a handler message, a status report or the thread's final button
			// reset enables it again.
			bt_updateAll.setClickable(false);
			return;
		}
		Toast.makeText(this, error, 0).show();
		bt_updateAll.setClickable(true);
	}

	/**
	 * 一键升级时设置进度条
	 * @param progress
	 * @param count
	 */
	private void updateAll(int progress, int count){
		// Device progress runs to 1000; dividing by count*10 maps one device onto its equal share
		// of 100, e.g. with 4 devices 500 gives 12 and 1000 gives 25.
		int p = progress / (count * 10);
		setCurrentProgress(upgradeProgress + p);
		// Only a finished device, at 1000, banks its share into upgradeProgress.
		if(progress == 1000) {
			upgradeProgress += p;
			// With three devices each share is 33, so after two the total 66 is bumped to 67 and
			// the third brings it to exactly 100, the value the idle report checks.
			if (upgradeProgress == 66 && VersionManager.getInstance().updateDevices.size() == 3) {
				upgradeProgress = 67;
			}
		}
	}

	@Override
	public void onNetChange(boolean netWorkState) {
		// Reacts only to a regained connection while in the foreground; stopGet is cleared here
		// but updateVersion sets it again.
		if (netWorkState && inActivity) {
			stopGet = false;
			updateVersion();
		}
	}

	private void updateVersion(){
		if(tips == null) {
			tips = new LoadingDialog().builder(this);
		}
		tips.show();
		// Setting stopGet makes the resulting updateView stop at once, hiding the loader without
		// polling and without the success toast.
		stopGet = true;
		VersionManager.getInstance().update(this, () -> postUpdateViewAfterUpdate());
	}

	private void updateView(){
		// Skipped while paused, which also ends any pending one-second poll.
		if (!inActivity) {
			return;
		}
		deviceDetailsAdapter.setList(VersionManager.getInstance().getDevices());
		// Stops when the comparison is ready, the network is down or stopGet is set; otherwise it
		// schedules itself again in 1000 ms.
		if (VersionManager.getInstance().getCompare() || !NetWorkUtil.isNetworkAvailable(this) || stopGet) {
			tips.dismiss();
			refreshLayout.setRefreshing(false);
			// The success toast needs network and a cleared stopGet, so it appears only after a
			// full poll.
			if (NetWorkUtil.isNetworkAvailable(this) && !stopGet) {
				ToastUtil.show(this, R.string.version_get_success);
				deviceDetailsAdapter.setList(VersionManager.getInstance().getDevices());
			}
			stopGet = false;
		} else {
			new Handler().postDelayed(() -> updateView(), 1000);
		}
	}

	/**
	 * Single-device upgrade: remembers the id and status view, then downloads firmware if needed,
	 * with message 2 calling back here. Otherwise it upgrades from the local file firmware_XX.enc,
	 * where XX is the id in two-digit hex; 6 gives firmware_06.enc.
	 */
	public void doUpgrade(int deviceID, final TextView tv){
		// Id 6 selects the upgradeBLE path handled in the idle report.
		if(deviceID == 6) {
			upgradeBLE = true;
		}
		updateid=deviceID;
		tipText=tv;
		if(NetWorkUtil.isNetworkAvailable(this)){
			if(VersionManager.getInstance().needDownload(this)){
				new DownloadFirmwareThread().start();
				showDialog(getString(R.string.download_hold_on));
			}else if(DeviceManageService.isConnected()){
				String	fileName="firmware"+String.format("_%02x", deviceID)+".enc"; //获取需要升级的固件。
				//开始升级
				File file = new File(CameraConstants.getFilePath(getApplication())+"/" + fileName);
				// A missing file only shows a toast and makes the device's view clickable again.
				if(file.exists()){

					Log.d("activity_upgrade", "textView_upgrade onClick");
					DeviceUpgradeService m_service = new DeviceUpgradeService();
					// UPDATE_ONE sends progress straight to the bar as position/10 and lets
					// position 1000 at idle count as success.
					m_service.setEventHandler(new DeviceStatusEventHandler(tv, UPDATE_ONE));
					showDialog(getString(R.string.upgrade_hold_on));
					m_service.startUpgrade(deviceID, CameraConstants.getFilePath(getApplication())+"/" + fileName);
				}else{
					Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
					tv.setClickable(true);
				}
			}else{
				showTips();
			}
		}else{
			// Without network only the upgrade-all button is made clickable again.
			bt_updateAll.setClickable(true);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@SuppressLint("WrongConstant")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

				case 1:
					downloadProgress=0;
					bt_updateAll.setClickable(true);
					Toast.makeText(UpgradeActivity.this, R.string.download_failed, 0).show();
					dismissDialog();
					break;
				case 2:
					dismissDialog();
					downloadProgress=0;
					bt_updateAll.setClickable(true);
					Toast.makeText(UpgradeActivity.this, R.string.download_finished, 0).show();
					// updateall decides whether the finished download resumes the single-device
					// upgrade or the all-device one.
					if(!updateall){
						doUpgrade(updateid, tipText);
						return;
					}
					tryUpgrade();
					break;
				case 3:
					// arg1 counts 2 to 200 in steps of 2, so halving gives 1 to 100 percent.
					setCurrentProgress(msg.arg1/2);
					return;
				case 4:
					dismissDialog();
					String message;
					int total = 200;
					// With total 200 the test passes when 200-arg1 > 180, that is fewer than 20
					// failures; e.g. 6 failures shows a rate of (200-6)/2 = 97%.
					if(total-msg.arg1>(total-total/10)){
						message = "200次测试，失败次数为："+msg.arg1+"  成功率："+(200-msg.arg1)/2+"%";
					} else {
						message = "失败次数超过20次，测试未通过";
					}
					new AlertDialog.Builder(UpgradeActivity.this).setTitle(R.string.test_result)
							.setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).create().show();
					bt_check.setClickable(true);
					return;
				default:
					return;
			}
			updateall=false;
		}
	};


	/**
	 * Receives DeviceUpgradeService step reports for one device and mirrors them on that device's
	 * status view; mode UPDATE_ONE or UPDATE_ALL chooses how progress is shown and when idle means
	 * success.
	 */
	private class DeviceStatusEventHandler extends DeviceUpgradeService.eventHandler{
		private TextView text_view=null;
		private int mode;
		public DeviceStatusEventHandler(TextView show_view,int mode) {
			this.text_view=show_view;
			this.mode=mode;
		}

		@Override
		public void statusReport(DeviceUpgradeService.upgradeStep current_step,int position){
			switch(current_step){
				case UPGAREDE_IDLE:
					Log.d("DeviceStatusEventHandle","idle state");
					// 升级成功，更新设备列表
					if(upgradeProgress == 100 || (mode == 1 && position == 1000)){
						upgradeProgress = 0;
						dismissDialog();
						bt_updateAll.setClickable(true);
						if(!upgradeBLE){
							// 升级成功后延迟2秒去检查设备是否为最新版本
							new Handler(getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									stopGet = false;
									updateVersion();
								}
							}, 2000);
						}else{
							// 升级完蓝牙模块后，会收到一条idle
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The link is dropped first; the confirm button below then
									// leaves this screen for PermissionActivity or MainActivity.
									DeviceManageService.getService().disconnectBleDevice();
									if(!upgradeError){
										Toast.makeText(UpgradeActivity.this,  R.string.upgrade_finished, Toast.LENGTH_SHORT).show();
									}
									new AlertDialog.Builder(UpgradeActivity.this).setMessage(R.string.update_ble_tip)
											.setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											boolean authorization = true;
											String[] permission = new String[4];
											permission[0]=Manifest.permission.CAMERA;
											permission[1]= Manifest.permission.RECORD_AUDIO;
											permission[2]= Manifest.permission.WRITE_EXTERNAL_STORAGE;
											permission[3] = Manifest.permission.ACCESS_COARSE_LOCATION;
											// From API 29 the fine location permission is checked
											// instead of coarse.
											if (Build.VERSION.SDK_INT >= 29) {
												permission[3] = Manifest.permission.ACCESS_FINE_LOCATION;
											}
											// The first missing permission sends the user to
											// PermissionActivity and ends the loop; MainActivity
											// opens only when all four are granted.
											for (String all_permission:permission) {
												if (ContextCompat.checkSelfPermission(UpgradeActivity.this,all_permission)!= PackageManager.PERMISSION_GRANTED){
													authorization = false;
													startActivity(new Intent(UpgradeActivity.this,PermissionActivity.class));
													finish();
													break;
												}
											}
											if (authorization){
												startActivity(new Intent(UpgradeActivity.this,MainActivity.class));
												finish();
											}
										}
									}).show();
								}
							});
						}
						// Cleared after any successful idle so a later single upgrade does not
						// take the BLE path.
						upgradeBLE = false;
					}
					break;
				case UPGRADE_STEP_REQUEST_TRANSMIT_START:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The footer's one state line serves every stage; the last one hid it.
							text_view.setVisibility(View.VISIBLE);
							text_view.setText(R.string.prepare);
						}
					});
					break;
				case UPGRADE_STEP_REQUEST_TRANSMIT:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							text_view.setText(R.string.upgrade);
							// Single upgrades map position 0–1000 straight to 0–100; the
							// all-device mode spreads it over the number of devices.
							if(mode==UPDATE_ONE){
								setCurrentProgress(position/10);
							}else{//一键升级
								updateAll(position, VersionManager.getInstance().updateDevices.size());
							}
						}
					});
					break;
				case UPGRADE_STEP_REQUEST_DEV_EXIT_UPGRADE:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							text_view.setText(R.string.finished);
							text_view.setClickable(true);
							// Wakes UpgradeAllThread so the next device can start; after a single
							// upgrade the permit stays and is drained when the next thread
							// starts.
							semaphore_upgrade_all.release();
							//延时消失
							new Handler().postDelayed(new Runnable() {
								@Override
								@SuppressLint("WrongConstant")
								public void run() {
									text_view.setVisibility(View.GONE);
								}
							}, 800);
						}
					});
					break;
				case  UPGRADE_STEP_ERR:
					runOnUiThread(new Runnable() {
						@SuppressLint("WrongConstant")
						@Override
						public void run() {
							text_view.setText(R.string.fail);
							text_view.setClickable(true);
							bt_updateAll.setText(R.string.upgrade_all_hint);
							bt_updateAll.setClickable(true);
							// The release together with upgradeError makes UpgradeAllThread stop
							// after its acquire instead of moving on.
							upgradeError = true;
							semaphore_upgrade_all.release();
							dismissDialog();
							upgradeProgress = 0;
							// The heartbeat is restarted here because UpgradeAllThread returns
							// early on error without restarting it; if it already runs or the
							// device is gone, a disconnect toast is shown instead.
							if (!HeartBeatConnection.getInstance().isRunning() && DeviceManageService.isConnected()) {
								HeartBeatConnection.getInstance().start();
								Toast.makeText(UpgradeActivity.this,  R.string.upgrade_error_tip, Toast.LENGTH_SHORT).show();
							} else {
								ToastUtil.show(UpgradeActivity.this, R.string.abnormal_disconnect_tip);
							}
						}
					});
					break;
			}
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.rl_back:
				finish();
				break;
			case R.id.button_upgrade_all:
				// updateall steers the download-finished message to tryUpgrade.
				updateall = true;
				bt_updateAll.setClickable(false);
				if(DeviceManageService.isConnected()){
					if(NetWorkUtil.isNetworkAvailable(this)){
						// Upgrading waits for VersionManager's getUpdates flag; until then the
						// user is told to wait and the button is enabled again.
						if (VersionManager.getInstance().getUpdates){
							tryUpgrade();
						} else {
							Toast.makeText(this, R.string.read_state_wait, Toast.LENGTH_SHORT).show();
							bt_updateAll.setClickable(true);
						}
					}else{
						bt_updateAll.setClickable(true);
					}
				} else {
					showTips();
				}
				break;
			case R.id.tv_finish:
				Intent intent = new Intent(UpgradeActivity.this, CameraActivity.class);
				// CLEAR_TOP returns to an existing CameraActivity, closing activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.button_stable_check:
				if(DeviceManageService.isConnected()){
					bt_check.setClickable(false);
					showDialog(getString(R.string.start_check));
					// The 200-round test blocks, so it runs off the main thread and reports back
					// through message 4.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int error = testConnectionQuality();
							Message msg = Message.obtain();
							msg.what = 4;
							msg.arg1 = error;
							handler.sendMessage(msg);
						}
					}).start();
				} else {
					showTips();
				}
				break;
		}
	}

	/**
	 * Upgrades the listed devices in a fixed order, one at a time, with each stage waiting on the
	 * semaphore before the next starts.
	 */
	public class UpgradeAllThread extends Thread{
		List<Integer> deviceIds;
		public UpgradeAllThread(List<Integer> devices){
			deviceIds = devices;
		}

		private void setButtonText(int str, boolean clickable) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Button)footerView.findViewById(R.id.button_upgrade_all)).setText(str);
					footerView.findViewById(R.id.button_upgrade_all).setClickable(clickable);
				}
			});
		}

		@Override
		public void run() {
			// The heartbeat stays stopped for the whole run and is restarted here only after every
			// stage succeeds.
			HeartBeatConnection.getInstance().finish();
			//启动升级
			semaphore_upgrade_all.drainPermits();
			// Entry 0 in deviceIds uses firmware id 1; every stage shows its state in the footer.
			if (deviceIds.contains(0)) {
				setButtonText(R.string.upgrade_imu, false);
				DeviceUpgradeService m_service = new DeviceUpgradeService();
				TextView imu_view = (TextView) footerView.findViewById(R.id.textView_imu_state);
				m_service.setEventHandler(new DeviceStatusEventHandler(imu_view, UPDATE_ALL));
				String	fileName="firmware"+String.format("_%02x", 1)+".enc";
				m_service.startUpgrade(1, CameraConstants.getFilePath(getApplication())+"/" + fileName);
				try {
					semaphore_upgrade_all.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (upgradeError) {
					upgradeError = false;
					return;
				}
			}
			// With DEVICES_SIZE 5, entries 1 to 4 use firmware ids 2, 3, 4 and 6; with 4, entries 1, 2
			// and 3 use firmware ids 3, 4 and 6.
			if (deviceIds.contains(1) && CameraConstants.DEVICES_SIZE == 5) {
				setButtonText(R.string.upgrade_motor1, false);
				try {
					// Each later stage pauses one second before starting.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DeviceUpgradeService m_service = new DeviceUpgradeService();
				TextView mortor_view = (TextView) footerView.findViewById(R.id.textView_imu_state);
				m_service.setEventHandler(new DeviceStatusEventHandler(mortor_view, UPDATE_ALL));

				String	fileName="firmware"+String.format("_%02x", 2)+".enc";
				m_service.startUpgrade(2, CameraConstants.getFilePath(getApplication())+"/" + fileName);
				try {
					// Blocks until the status handler reports exit or error for this device.
					semaphore_upgrade_all.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// An error ends the run, leaving later devices untouched.
				if (upgradeError) {
					upgradeError = false;
					return;
				}
			}
			if ((deviceIds.contains(2) && CameraConstants.DEVICES_SIZE == 5)
					|| (deviceIds.contains(1) && CameraConstants.DEVICES_SIZE == 4)) {
				setButtonText(R.string.upgrade_motor2, false);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DeviceUpgradeService m_service =new DeviceUpgradeService();
				TextView mortor_view=(TextView)footerView.findViewById(R.id.textView_imu_state);
				m_service.setEventHandler(new DeviceStatusEventHandler(mortor_view, UPDATE_ALL));

				String	fileName="firmware"+String.format("_%02x", 3)+".enc";
				Log.i("update_file:", CameraConstants.getFilePath(getApplication())+"/" + fileName);
				m_service.startUpgrade(3, CameraConstants.getFilePath(getApplication())+"/" + fileName);
				try {
					semaphore_upgrade_all.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (upgradeError) {
					upgradeError = false;
					return;
				}
			}
			if ((deviceIds.contains(3) && CameraConstants.DEVICES_SIZE == 5)
					|| (deviceIds.contains(2) && CameraConstants.DEVICES_SIZE == 4)) {
				setButtonText(R.string.upgrade_motor3, false);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DeviceUpgradeService m_service =new DeviceUpgradeService();
				TextView mortor_view=(TextView)footerView.findViewById(R.id.textView_imu_state);
				m_service.setEventHandler(new DeviceStatusEventHandler(mortor_view, UPDATE_ALL));
				String	fileName="firmware"+String.format("_%02x", 4)+".enc";
				m_service.startUpgrade(4, CameraConstants.getFilePath(getApplication())+"/" + fileName);
				try {
					semaphore_upgrade_all.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (upgradeError) {
					upgradeError = false;
					return;
				}
			}
			if ((deviceIds.contains(4) && CameraConstants.DEVICES_SIZE == 5)
					|| (deviceIds.contains(3) && CameraConstants.DEVICES_SIZE == 4)) {
				// Set before starting so the idle report after this stage takes the BLE path.
				upgradeBLE = true;
				setButtonText(R.string.upgrade_ble, false);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DeviceUpgradeService m_service =new DeviceUpgradeService();
				TextView mortor_view=(TextView)footerView.findViewById(R.id.textView_imu_state);
				m_service.setEventHandler(new DeviceStatusEventHandler(mortor_view, UPDATE_ALL));
				String	fileName="firmware"+String.format("_%02x", 6)+".enc";
				m_service.startUpgrade(6, CameraConstants.getFilePath(getApplication())+"/" + fileName);
				try {
					semaphore_upgrade_all.acquire();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// On error the BLE flag is cleared as well, so a later upgrade is not handled as
				// BLE.
				if (upgradeError) {
					upgradeBLE = false;
					upgradeError = false;
					return;
				}
			}
			// All stages done: shows the finished text for a second, restores the button, then
			// restarts the heartbeat.
			setButtonText(R.string.upgrade_finished, false);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			setButtonText(R.string.upgrade_all_hint, true);
			HeartBeatConnection.getInstance().start();
		}
	}

	/**
	 * Downloads firmware for every device index in turn; the first failure sends message 1 and
	 * stops, otherwise message 2 follows 600 ms after the last file.
	 */
	private class DownloadFirmwareThread extends Thread{
		@Override
		public void run() {
			for (int i = 0; i < CameraConstants.DEVICES_SIZE; ++i) {
				int deviceID = CameraConstants.getIdByIndex(i);
				if(!VersionManager.getInstance().downloadFirmware(deviceID, UpgradeActivity.this, download_listener)){
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					return;
				}
				Log.d("activity_upgrade", "firmware download success.");
				// Each finished file except the last adds 100/DEVICES_SIZE to the offset, e.g. 20
				// with five devices, so the last file starts at 80; the handler resets it.
				if (i < CameraConstants.DEVICES_SIZE - 1) {
					downloadProgress += 100 / CameraConstants.DEVICES_SIZE;
				}
			}
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessageDelayed(msg, 600);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling and refreshes while hidden; onResume sets the flag again but does not
		// restart a poll.
		inActivity = false;
		if (timer!=null) {
			timer.cancel();
		}
		if (tips.isShowing()) {
			tips.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		inActivity = true;
	}

	/**
	 * Polls device 1's status up to 200 times, counting null results, and gives up once 20 are
	 * seen. Progress goes out on every even round as message 3 with 2 to 200. Returns the failure
	 * count, 0 to 20.
	 */
	public int testConnectionQuality(){
		int counter = 200;
		int error_counter = 0;
		for(int i = counter - 1; i >= 0; i--){
			if(i % 2 == 0){
				//更新进度条
				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = counter - i;
				handler.sendMessage(msg);
			}
			// The count advances only when the status is null, because the && short-circuits.
			if (VersionManager.getInstance().getDeviceStatus(1) == null && ++error_counter >= 20) {
				break;
			}
		}
		Log.d("activity_upgrade","testConnectionQuality error counter = "+error_counter);
		return error_counter;
	}

}
