package com.alnovel.android.smoothcam.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.bean.Title;
import com.alnovel.android.smoothcam.cameraapichange.Camera1_api;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.event.BeautyEvent;
import com.alnovel.android.smoothcam.event.SelectEvent;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.util.ColorFilterChooser;
import com.alnovel.android.smoothcam.view.GriddingView;
import com.alnovel.android.smoothcam.view.LiveTrackingDialog;
import com.alnovel.android.smoothcam.view.LoadingDialog;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import utils.sys.DensityUtil;
import utils.sys.ToastUtil;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {

    private static Context context;

    private ImageView mCatchFearInVideoIv;
    private ImageView mPauseRecordVideoIv;

    private Handler mHandler;
    public static boolean vlogMode;

    // camera
    public SeparationAPI separationAPI;
    public MagicCameraView cameraView;
    private FrameLayout cameraViewContainer;
    /**
     * 1 shows photo icons; any other value shows video icons, and 2 checks the mode switch.
     */
    public static int mode = 1;
    /**
     * 0 selects portrait icons; any other value selects landscape icons.
     */
    public int currentAngle;

    public static int flashMode;
    private int gridType;
    private int orientation;
    private int balanceType;
    private boolean beauty;
    private Title cameraSettingTitle;


    // record and shot
    private boolean isRecording;


    // follow/face/object
    private Size size;

    private int working_mode;

    private boolean faceTracking;
    private ImageView iv_yticon;
    private AnimationDrawable bleLostAnimation;
    private GriddingView griddingView;
    private LinearLayout battery_status;
    private SharedPreferences preference;
    private ImageView ivTrack;
    private ImageView ivClose;
    private ImageView ivTrackBg;
    private TrackingView trackingView;
    private ImageView ivFace;
    private ImageView ivObject;
    private ImageView ivTrackSelectBg;
    private ImageView ivFaceClose;
    private ImageView ivObjectClose;
    private ImageView ivPhotoMode;
    private SwitchCompat swCameraMode;
    private RelativeLayout rlCameraMode;
    private RelativeLayout rlShot;
    private RelativeLayout rlCameraModeS5;
    private TextView tvToast;
    private boolean isCameraSetting;
    private CameraAdapter gimbalAdapter;
    private CameraAdapter gimbalItemAdapter;
    private List<RotationView> animateViews = new ArrayList<>();

    private float height;
    private float width;

    private RelativeLayout rlToast;
    private int parentWidth;
    private int parentHeight;
    private ImageView ivBleConnect;
    private boolean isOpenedFpv;
    private boolean isNonePhoneOnDevice;
    private LiveTrackingDialog liveTrackingDialog;

    private boolean onstop;
    private LoadingDialog tips;
    /**
     * Starts true, the same value face lock sets.
     */
    private boolean stopTracking = true;

    private void rotatePauseAndCacheBtn(boolean isLandscape) {
        RelativeLayout.LayoutParams cacheBtnLayoutParams = (RelativeLayout.LayoutParams) mCatchFearInVideoIv.getLayoutParams();
        RelativeLayout.LayoutParams pauseBtnLayoutParams = (RelativeLayout.LayoutParams) mPauseRecordVideoIv.getLayoutParams();
        int margin = DensityUtil.dp2px(this, 80);
        // RelativeLayout rules add up, so each side removes the opposite anchors. Otherwise a
        // button would stay pinned to both top and bottom, or to both start and end.
        if (isLandscape) {
            // rotate cache btn
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            cacheBtnLayoutParams.setMarginStart(0);
            cacheBtnLayoutParams.setMarginEnd(margin);

            // rotate pause btn
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pauseBtnLayoutParams.setMarginStart(margin);
            pauseBtnLayoutParams.setMarginEnd(0);

            // Only the pause button is turned; the cache button keeps its rotation.
            mPauseRecordVideoIv.setRotation(90);
        } else {
            // rotate cache btn
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            cacheBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            cacheBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            cacheBtnLayoutParams.setMarginStart(margin);

            // rotate pause btn
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            pauseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            pauseBtnLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            pauseBtnLayoutParams.setMarginEnd(margin);

            mPauseRecordVideoIv.setRotation(0);
        }
        mCatchFearInVideoIv.setLayoutParams(cacheBtnLayoutParams);
        mPauseRecordVideoIv.setLayoutParams(pauseBtnLayoutParams);
    }

    private void s7OrS5(boolean refresh) {
        if (CameraConstants.isS7 || CameraConstants.isS7pro) {
            rlCameraModeS5.setVisibility(View.GONE);
            if (!isRecording)
                rlCameraMode.setVisibility(View.VISIBLE);
            else rlCameraMode.setVisibility(View.GONE);
            // The icon depends on both the mode and the angle, so it is updated whenever either
            // one changes.
            if (mode == 1) {
                if (currentAngle == 0)
                    ivPhotoMode.setImageResource(R.mipmap.icon_portraitl_pictures);
                else
                    ivPhotoMode.setImageResource(R.mipmap.icon_horizontal_pictures);
            } else {
                if (currentAngle == 0)
                    ivPhotoMode.setImageResource(R.mipmap.icon_portraitl_video);
                else
                    ivPhotoMode.setImageResource(R.mipmap.icon_horizontal_video);
            }
            // This reads isMadDog before the code below may clear it, so the icon reflects the
            // state from before this call.
            if(DeviceControl.isMadDog) iv_yticon.setImageResource(R.mipmap.icon_mode_mad_dog_open);
        } else {
            rlCameraMode.setVisibility(View.GONE);
            if (!isRecording)
                rlCameraModeS5.setVisibility(View.VISIBLE);
            else rlCameraModeS5.setVisibility(View.GONE);
            swCameraMode.setChecked(mode == 2);
        }

        // Both adapters are rebuilt on every call, including refreshes.
        gimbalAdapter = new CameraAdapter(this, CameraConstants.getGimbalItemSettings(this));
        gimbalItemAdapter = new CameraAdapter(this, CameraConstants.getGimbalSettings(this, -1));
        initGimbalSetting();
        // Only a connected device without refresh gets forced into the scene below. Its order is:
        // save index 2, clear isMadDog, then post SelectEvent(4, 2). Walk mode follows 1 s later.
        if (!DeviceManageService.isConnected() || refresh) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraAdapter.setWalkMode();
            }
        }, 1000);
        preference.edit().putInt("gimbal scene mode index", 2).commit();
        DeviceControl.isMadDog = false;
        EventBus.getDefault().post(new SelectEvent(4, 2));
    }

    private void selectTrackingMode(final int index) {
        if (ivTrackBg.getVisibility() != View.GONE) {
            ivClose.animate().rotation(-45);
            ivTrackBg.setVisibility(View.GONE);
            ivFace.setVisibility(View.GONE);
            ivObject.setVisibility(View.GONE);
            // The tracking choice only takes effect in onAnimationEnd, after the selection bar has
            // collapsed. Index 0 means follow, 1 face, 2 object, and any other index only closes
            // the bar.
            ivTrackSelectBg.animate().scaleX(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ivClose.setVisibility(View.GONE);
                    if (index == 0) {
                        ivTrack.setRotation(0);
                        ivTrack.setImageResource(R.drawable.following);
                        ivTrack.setVisibility(View.VISIBLE);
                        faceTracking = false;
                    } else if (index == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ivFaceClose.setVisibility(View.VISIBLE);
                            // Face lock sets stopTracking true while object lock sets it false, so
                            // this flag tells the two modes apart.
                            stopTracking = true;
                            if(!vlogMode) ToastAnim.toastAnimate(tvToast, getString(R.string.face_lock_open));
                            faceTracking = true;
                        } else TrackingUnsupportTips(getString(R.string.not_support_version));
                    } else if (index == 2) {
                        ivObjectClose.setVisibility(View.VISIBLE);
                        stopTracking = false;
                        ToastAnim.toastAnimate(tvToast, getString(R.string.object_lock_open));
                    }
                }
            });
        }
    }

    private void setLayoutParams(Size size) {
        // A null size leaves the layout unchanged.
        if (size == null) return;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point point = new Point();
        display.getRealSize(point);
        int width = point.x;
        // Camera preview sizes are landscape (width > height), so the portrait height is the
        // screen width scaled by width/height: a 1080 px wide screen with a 1920x1080 preview
        // gives 1080 * 1920 / 1080 = 1920. Multiplying first keeps the integer division exact, and
        // a zero preview height would throw ArithmeticException.
        int height = width * size.getWidth() / size.getHeight();
        Log.d("CameraActivity", "setLayoutParams: "+width+","+height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        separationAPI.setLayoutParams(params);
    }

    private void setPreviewSize(Size size, boolean change) {
        separationAPI.setPreviewSize(size, onstop);
        Log.d("CameraActivity", "aaaaaa setPreviewSize: " + size);
        if (change) {
            setLayoutParams(size);
        }
        Log.d("CameraActivity", "aaaaaa setPreviewSize end");
    }

    private void setStopMovie() {
        // The background thread waits 500 ms and then does all view work back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recording is checked again after the wait, since it may have stopped in
                        // the meantime.
                        if (isRecording) {
                            stopMoveTimeLapse();
                            // Pending message 2 is cleared first so only one copy is queued.
                            hand.removeMessages(2);
                            hand.sendEmptyMessage(2);
                        }
                        rlShot.setVisibility(View.GONE);
                        hideControls(true);
                    }
                });
            }
        }).start();
    }

    private void setToastTvLayoutParam(boolean isLandscape) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvToast.getLayoutParams();
        ViewGroup.LayoutParams layoutParams = rlToast.getLayoutParams();
        // rlToast is rotated 90 degrees in landscape, so its width and height are swapped to keep
        // the rotated box the same size as the parent.
        if (isLandscape) {
            params.bottomMargin = DensityUtil.dp2px(context, 15);
            layoutParams.width = parentHeight;
            layoutParams.height = parentWidth;
            rlToast.setRotation(90);
        } else {
            params.bottomMargin = DensityUtil.dp2px(context, 64);
            layoutParams.width = parentWidth;
            layoutParams.height = parentHeight;
            rlToast.setRotation(0);
        }

        tvToast.setLayoutParams(params);
        rlToast.setLayoutParams(layoutParams);
    }

    private void setWorkingMode() {
        // Nothing is changed while camera settings are open, while disconnected, or in mad-dog
        // mode.
        if(isCameraSetting) return;
        if(!DeviceManageService.isConnected() || DeviceControl.isMadDog) return;
        // FPV takes priority over working_mode.
        if(isOpenedFpv) {
            gimbalItemAdapter.setSelect(3);
            iv_yticon.setImageResource(R.drawable.icon_follow_fpv_unclickable);
            return;
        }
        // The selected item runs in reverse order to working_mode (0 selects 2, 2 selects 0).
        // Values outside 0-2 leave the selection and icon unchanged.
        switch (working_mode) {
            case 0:
                gimbalItemAdapter.setSelect(2);
                iv_yticon.setImageResource(R.drawable.icon_follow_all_lock_unclickable);
                break;
            case 1:
                gimbalItemAdapter.setSelect(1);
                iv_yticon.setImageResource(R.drawable.icon_follow_half_lock_unclickable);
                break;
            case 2:
                gimbalItemAdapter.setSelect(0);
                iv_yticon.setImageResource(R.drawable.icon_follow_0rso_lock_unclickable);
                break;
        }
    }

    private boolean settingCamera(boolean reopen) {
        Log.d("CameraActivity", "settingCamera onResume = " + reopen);
        // With no camera API yet, this falls back to Camera1_api so the settings below have
        // something to act on.
        if (separationAPI == null) {
            Log.e("CameraActivity", "settingCamera: separationAPI is null(permission dead)");
            separationAPI = new Camera1_api(this, cameraView);
        }

        // Only the front camera returns an orientation for the tracking overlay; the back camera
        // uses the flash mode instead.
        if (isFront()) {
            orientation = separationAPI.cameraFrontSetting(preference);
            trackingView.setOrientation(orientation);
        } else {
            separationAPI.cameraBackSetting(flashMode, preference);
        }

        // 设置网格
        cameraViewContainer.removeView(griddingView);
        if (gridType > 0) {
            griddingView.setShape(gridType);
            cameraViewContainer.addView(griddingView);
        }

        if (balanceType > 0) {
            // balanceType is also the list index, so the list must hold more than balanceType
            // entries. Zero skips white balance entirely.
            List<?> list = CameraConstants.getCameraItemSettings(this, 3, balanceType, beauty, cameraSettingTitle);
            separationAPI.loadWhiteBalance(((MyItem) list.get(balanceType)).getValue());
        }

        // Beauty events are posted only on a first open, not on a reopen. With beauty on, (1, 1)
        // goes first and then (2, current filter position); with beauty off, only (1, 0) is
        // posted.
        if (!reopen) {
            if (beauty) {
                EventBus.getDefault().post(new BeautyEvent(1, 1));
            }
            EventBus.getDefault().post(new BeautyEvent(beauty ? 2 : 1, beauty ? ColorFilterChooser.currentFilterPosition : 0));
        }
        // Picking the preview size and opening the camera run 100 ms later, after the front or
        // back settings above. Any exception from openCamera is dropped, and the method returns
        // true either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                size = separationAPI.choosePreviewSize();
                setPreviewSize(size, true);

                if (!reopen) {
                    try {
                        cameraView.openCamera();
                    } catch (Exception ignore) {
                    }
                }
            }
        }, 100);
        return true;
    }

    private boolean settingVisible() {
        // True while any of the device, mode or timelapse panels is open.
        return deviceSettingVisible() || modeSettingVisible() || timelapseVisible() ;
    }

    private void showBleLostIcon() {  // 更改底部蓝牙图标
        ivBleConnect.setVisibility(View.VISIBLE);
        // Only device names starting with GP9, GP7 or GP5 get the animated reconnect icon. The
        // cast assumes that drawable is an AnimationDrawable.
        if(Device.getDevice()!=null && Device.getDevice().getName()!=null && (Device.getDevice().getName().startsWith("GP9") || Device.getDevice().getName().startsWith("GP7") || Device.getDevice().getName().startsWith("GP5"))){
            ivBleConnect.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ble_reconnect_icon, null));
            bleLostAnimation = (AnimationDrawable) ivBleConnect.getBackground();
            bleLostAnimation.start();
        }else {
            ivBleConnect.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_bluetooth_not_connected, null));
        }
        // Battery status is hidden while no link is shown.
        battery_status.setVisibility(View.GONE);
    }

    private void showConnectDialog() {
        Log.d("CameraActivity","showConnectDialog: ");

        // The loading dialog is built once and reused; each call still rotates it to the current
        // angle.
        if (tips == null) {
            tips = new LoadingDialog().builder(this);
        }

        tips.getView().setRotation(currentAngle);
        animateViews.add(new RotationView(tips.getView(), 90));
        tips.show();

    }

    private void showDisconnectDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_disconnect_tip, null);
        // The dialog content starts at the current angle and is added to animateViews so it
        // rotates along with the other views.
        view.setRotation(currentAngle);
        animateViews.add(new RotationView(view, 90));
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is sized to 200x200 dp after show().
        lp.width = DensityUtil.dp2px(this, 200);
        lp.height = DensityUtil.dp2px(this, 200);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvDisconnect = view.findViewById(R.id.tv_disconnect);
        tvDisconnect.setText(R.string.disconnect_device_tip);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("CameraActivity", "onClick -- tv_confirm -- 1");
                showBleLostIcon();
                DeviceManageService.getService().disconnectBleDevice();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showLiveWindow() {
        // The live window doesn't open when isNonePhoneOnDevice is set.
        if(isNonePhoneOnDevice){
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        liveTrackingDialog.setVisibility(View.VISIBLE);
    }

}
