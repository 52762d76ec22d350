package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.FilterAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.CardBean;
import com.alnovel.android.smoothcam.bean.Location;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.databinding.ActivityCameraBinding;
import com.alnovel.android.smoothcam.fragment.GimbalSleepFragment;
import com.alnovel.android.smoothcam.fragment.camera.Camera2VideoFragment;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;
import com.alnovel.android.smoothcam.util.ColorFilterChooser;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.view.FocusView;
import com.alnovel.android.smoothcam.view.HintView;
import com.alnovel.android.smoothcam.view.LoadingDialog;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import utils.sys.DensityUtil;
import utils.sys.ScreenUtil;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {

    public MagicCameraView cameraView;
    /**
     * Volatile and static because it is shared across the class and may be read off the UI thread.
     * allowZoomByGimbal and checkMode both depend on it staying in step with videoMode.
     */
    public volatile static boolean isSlowMotion = false;//视频慢动作
    public static int videoMode;//视频的拍视频的模式
    public SeparationAPI separationAPI;

    private FrameLayout cameraViewContainer;//cameraView的容器
    private FrameLayout camera2View;
    private ImageView ivBack, ivCameraSetting, ivGimbalSetting, ivBleConnect, ivReturnHome, ivTrack, ivAlbumPreview, iv_battery2, iv_yticon;

    private int orientation;

    private TextView tvToast, tvSettingTitle, tvCountDown, tv_count_down;
    private LinearLayout llSetting;//设置的容器
    private RecyclerView rvCamera, rvGimbal, rvCameraItem, rvGimbalItem;
    private RelativeLayout rlShot, rlZoom, rlTrack, manual, rlDeviceSetting, rlGimbalStatus, rlPhoneStatus, rlCameraHandle;
    private RelativeLayout rlContainer;

    public int currentAngle;//手机离屏幕的倾斜角度

    private GimbalSleepFragment mGimbalSleepFragment;

    private boolean isCameraSetting;//是否是相机设备，false表示是手机设备

    private HintView hintView;
    private Handler mHandler;
    private List<RotationView> animateViews = new ArrayList<>();
    private List<RotationView> rotateViews = new ArrayList<>();
    private List<View> rotationViews = new ArrayList<>();
    private int screenWidth = ScreenUtil.getScreenWidth();
    private int screenHeight = ScreenUtil.getScreenHeight();
    private View manualview;//手动拍摄控制显示
    private LoadingDialog tips;
    private int parentHeight, parentWidth;

    //此处设置一个变量，用来监测依次定时操作是在配置的哪个下标操作的。
    //如果在配置时修改了这些下标，那么可以动态修改该变量
    private int moveposiyion = 0;
    public ObservableBoolean moveTimeLapseUIShow = new ObservableBoolean(false);
    //是否显示时间配置
    public ObservableBoolean moveTimeLapseSpeedSetting = new ObservableBoolean(false);
    //普通拍摄对焦View
    private FocusView focusView;
    //当前线程池处理后台任务
    public ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * 0 lets the first continuous shot fire immediately.
     */
    private long lastTimeMills = 0;
    private int continuousShootCount = 0;
    //AE、AF是否已锁定
    private volatile boolean isAEAFLock = false;
    private int currentTime;
    private boolean isContinuousShoot;
    private boolean isPanoing = false;
    private int index_pano_pics;
    private boolean isCountDown;
    private ProtocolService.cmdHandler handler;
    private ActivityCameraBinding binding;
    private boolean manualstates = false;
    private Size size;
    private int working_mode;

    public @interface Visibility {
    }

    private void hideTimeLapseUI(View view) {
        moveTimeLapseUIShow.set(false);
    }

    private void toggleTimeLapseSpeedSetting(View view) {
        moveTimeLapseSpeedSetting.set(!moveTimeLapseSpeedSetting.get());
    }

    /**
     * 云台、设备处于跟焦模式时，提示用户不支持
     *
     * @param s
     */
    private void TrackingUnsupportTips(String s) {
        // Resets any rotation left from orientation changes before showing the follow icon.
        ivTrack.setRotation(0);
        ivTrack.setImageResource(R.drawable.following);
        ivTrack.setVisibility(View.VISIBLE);
        ToastAnim.toastAnimate(tvToast, s);
    }

    private void unregisterCmdHandler() {
        // Removes the same handler instance that was registered, held in the handler field.
        ProtocolService.getService().removeCmdHandler(handler);
    }

    private void addRotationViews() {
        // These sizes come from getHeight()/getWidth(), which are 0 until layout has run, so this
        // must be called after the views are measured.
        int a = (screenWidth + rlPhoneStatus.getHeight()) / 2;
        int b = rlPhoneStatus.getHeight() / 2;
        int c = b - ivReturnHome.getHeight() / 2;
        int d = DensityUtil.dp2px(this, 184);
        int e = DensityUtil.dp2px(this, 56);
        parentHeight = rlContainer.getHeight();
        // On this model the measured container height is replaced by a fixed value before any
        // offsets below are computed.
        if (Build.MODEL.equals("Redmi 3S")) {
            parentHeight = 1280;
        }
        parentWidth = rlContainer.getWidth();
        //云台状态布局
        rotateViews.add(new RotationView(rlGimbalStatus, screenWidth - DensityUtil.dp2px(this, 50), 0, 90));
        //手机状态布局
        rotateViews.add(new RotationView(rlPhoneStatus, screenWidth / 2 - b - DensityUtil.dp2px(this, 16) + c, screenHeight - DensityUtil.dp2px(this, 116) - a, 90));
        //拍摄或拍照布局
        rotateViews.add(new RotationView(rlCameraHandle, 0, -parentHeight + d, 180));
        //底部tab栏
        rotateViews.add(new RotationView(llSetting, 0, parentHeight - e, 180));
        // rlShot and rlZoom are kept in both lists: here as plain views, and below as RotationView
        // entries with their offsets.
        rotationViews.add(rlShot);
        rotationViews.add(rlZoom);
        //提示布局
        rotateViews.add(new RotationView(hintView, 90));
        //拍摄布局
        rotateViews.add(new RotationView(rlShot, -(parentWidth - rlShot.getHeight() - 36) / 2, -(parentHeight - rlShot.getHeight() - DensityUtil.dp2px(this, 144)) / 2, 90));
        //跟随布局
        rotateViews.add(new RotationView(rlTrack, parentWidth - DensityUtil.dp2px(this, 20), 0, 90));
        //缩放布局,90表示逆时针旋转90度，-90表示顺时针旋转90度
        //此处缩放布局-(parentWidth - rlShot.getHeight())/2表示从左边起，scaleutilview距离左边的距离
        //其中rlShot.getHeight()表示scaleutilview的宽度。这是默认横向逆时针旋转90度的状态
        rotateViews.add(new RotationView(rlZoom, -(parentWidth - rlShot.getHeight()) / 2, -(parentHeight - DensityUtil.dp2px(this, 400)) / 2, 90));
        tv_count_down.setVisibility(View.GONE);
    }

    /**
     * 判断是否允许通过云台缩放
     *
     * @return
     */
    private boolean allowZoomByGimbal() {
        // Gimbal zoom is refused while slow-motion recording is active.
        return !isSlowMotion;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkMode(int mode) {
        // Transitions happen only when crossing into or out of mode 1, the slow-motion path. Any
        // other pair of modes does nothing here. This method reads videoMode but never assigns it,
        // so the caller must store the new mode afterwards, or the next call compares against a
        // stale value.
        if (CameraActivity.videoMode == 1 && mode != 1) {//此处不是拍摄慢动作，那么开启oldcamera
            getSupportFragmentManager().beginTransaction().remove(Camera2VideoFragment.newInstance()).commit();
            isSlowMotion = false;
            camera2View.setVisibility(View.GONE);
        } else if (CameraActivity.videoMode != 1 && mode == 1) {
            // The camera held by separationAPI is hidden and released before the Camera2 fragment
            // is put into camera2View, so the two camera paths are never active together.
            separationAPI.setVisibility(View.GONE);
            separationAPI.releaseCamera(true);
            camera2View.setVisibility(View.VISIBLE);
            isSlowMotion = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(camera2View.getId(), Camera2VideoFragment.newInstance()).commit();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkMode1() {
        // Start-up counterpart of checkMode: it only switches to the slow-motion fragment. Unlike
        // checkMode, it does not release the separationAPI camera.
        if (videoMode == 1) {
            isSlowMotion = true;
            separationAPI.setVisibility(View.GONE);
            camera2View.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(camera2View.getId(), Camera2VideoFragment.newInstance()).commit();
        }
    }

    /**
     * 显示/隐藏rightmenu动画
     *
     * @param visibility
     */
    private void animateSetting(final @Visibility int visibility) {
        // Returns early when the panel is already in the requested state, so the slide animation
        // is not restarted.
        if (visibility == rlDeviceSetting.getVisibility()) {
            return;
        } else {
            if (visibility == View.VISIBLE) {
                llSetting.setBackgroundColor(Color.parseColor("#b3000000"));
                if (isPortrait()) {
                    rlDeviceSetting.setTranslationY(-rlDeviceSetting.getHeight());
                } else {
                    // In landscape the width, not the height, is used as the travel distance for
                    // the slide.
                    rlDeviceSetting.setTranslationY(rlDeviceSetting.getWidth());
                }
                rlDeviceSetting.animate().translationY(0);
                rlDeviceSetting.setVisibility(visibility);
            } else {
                ivCameraSetting.setImageResource(R.drawable.icon_camerasetting);
                ivGimbalSetting.setImageResource(R.drawable.camera_gimbal_normal);
                llSetting.setBackgroundResource(R.drawable.bg_gradient_1);
                if (isPortrait()) {
                    rlDeviceSetting.setTranslationY(0);
                    // The panel is pushed past its own size by a further 56 dp so it ends fully
                    // off screen.
                    rlDeviceSetting.animate().translationY(-rlDeviceSetting.getHeight() - DensityUtil.dp2px(this, 56));
                } else {
                    rlDeviceSetting.setTranslationY(0);
                    rlDeviceSetting.animate().translationY(rlDeviceSetting.getWidth() + DensityUtil.dp2px(this, 56));
                }
                // The hide path changes visibility only after 200 ms. This lets the slide-out
                // animation run while the panel is still drawn. Hiding it at once would cut the
                // animation.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlDeviceSetting.setVisibility(visibility);
                        hideIvBackNoAnimation();
                    }
                }, 200);
            }
        }
    }


    private void cancelAEAFLock() {
        focusView.setVisibility(View.GONE);
        separationAPI.cancelLock();
        isAEAFLock = false;
    }


    private void cancelCountDown() {
        // The timer is cancelled before the countdown view is removed, so no later tick updates a
        // detached view.
        RxTimerUtil.cancelInterval();
        animateViews.remove(tvCountDown);
        cameraViewContainer.removeView(tvCountDown);
        isCountDown = false;
        currentTime = 0;
        Log.i("countdown", "canceled");
    }

    private void cancelPano() {
        hideControls(true);
        isPanoing = false;
        ivAlbumPreview.setAlpha(1f);
        separationAPI.cancelLock();
        // A non-zero count means temporary pano pictures exist. They are deleted on the executor
        // thread, and the counter is reset at once without waiting for the deletion.
        if (index_pano_pics != 0) {
            executorService.execute(() -> deletePanoTempFiles());
            index_pano_pics = 0;
        }
        // The stop command is sent to the device whether or not any pictures were taken.
        DeviceControl.setDeviceStatus(CommProtocolCmd.CMD_TO_DEVICE.CMD_ROTATE_POINTS_STOP, CommProtocolCmd.INDEX_NUMBER.INDEX_ONE);
    }

    private void changeDeviceBattery(CommProtocolCmd.appPush push) {
        // Charging overrides the level. Otherwise the lower bound picks the icon, for example 89
        // shows the 80 icon and 9 shows the 0 icon.
        if (push.battery_charging == 1) {
            iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_charge));
        } else {
            if (push.battery_level >= 90) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_100));
            } else if (push.battery_level >= 70) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_80));
            } else if (push.battery_level >= 50) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_60));
            } else if (push.battery_level >= 30) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_40));
            } else if (push.battery_level >= 10) {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_20));
            } else {
                iv_battery2.setImageDrawable(getResources().getDrawable(R.drawable.icon_gimbal_battery_0));
            }
        }
    }

    private void changeFollowModeIcon(CommProtocolCmd.appPush push) {
        // FPV takes precedence over working_mode. Only modes 0, 1 and 2 are handled; any other
        // value leaves the icon unchanged.
        if (push.isOpenedFPV) {
            iv_yticon.setImageResource(R.drawable.icon_follow_fpv_unclickable);
        } else {
            switch (working_mode) {
                case 0:
                    iv_yticon.setImageResource(R.drawable.icon_follow_all_lock_unclickable);
                    break;
                case 1:
                    iv_yticon.setImageResource(R.drawable.icon_follow_half_lock_unclickable);
                    break;
                case 2:
                    iv_yticon.setImageResource(R.drawable.icon_follow_0rso_lock_unclickable);
                    break;
            }
        }
    }

    private void changeSettingStatus(boolean isClickedGimbal, String tips) {
        // isCameraSetting picks which pair of lists is hidden (viewGroup1/2) and which pair may be
        // shown (viewGroup3/4).
        ViewGroup viewGroup1 = isCameraSetting ? rvGimbal : rvCamera;
        ViewGroup viewGroup2 = isCameraSetting ? rvGimbalItem : rvCameraItem;
        ViewGroup viewGroup3 = isCameraSetting ? rvCamera : rvGimbal;
        ViewGroup viewGroup4 = isCameraSetting ? rvCameraItem : rvGimbalItem;
        ImageView imageView = isCameraSetting ? ivCameraSetting : ivGimbalSetting;
        int id = isCameraSetting ? R.drawable.icon_sleceted_camerseting : R.drawable.icon_sleceted_gimbal;
        updateCameraSettingView();
        // Only opens the panel when it is hidden. If it is already visible, only
        // updateCameraSettingView runs.
        if (rlDeviceSetting.getVisibility() == View.GONE || rlDeviceSetting.getVisibility() == View.INVISIBLE) {
            setWorkingMode();
            viewGroup1.setVisibility(View.GONE);
            viewGroup2.setVisibility(View.GONE);

            // A gimbal click shows the item list with the back button. Otherwise the top-level
            // list is shown and back is hidden.
            if (isClickedGimbal) {
                ivBack.setVisibility(View.VISIBLE);
                viewGroup4.setVisibility(View.VISIBLE);

            } else {
                ivBack.setVisibility(View.GONE);
                viewGroup3.setVisibility(View.VISIBLE);
            }

            llSetting.setBackgroundColor(Color.parseColor("#b3000000"));
            animateSetting(View.VISIBLE);
            tvSettingTitle.setText(tips);

            // The BLE icon is hidden only when currentAngle is 0.
            if (currentAngle == 0) {
                ivBleConnect.setVisibility(View.GONE);
            }
            rlPhoneStatus.setVisibility(View.GONE);

            //设置为相机设置
            imageView.setImageResource(id);
        }
    }


    private void closeFilters() {
        // Both static positions are reset together so the chooser and the adapter agree on "no
        // filter".
        ColorFilterChooser.currentFilterPosition = 0;
        FilterAdapter.selectPosition = 0;
        cameraView.closeFilters();
    }

    /**
     * 关闭手动拍摄界面弹窗
     */
    private void closeManualDialog() {
        // Acts only when the manual view is showing. Setting it to null means the next open has to
        // create it again.
        if (manualview != null && manualview.getVisibility() == View.VISIBLE) {
            manualstates = false;
            manual.removeView(manualview);
            manualview = null;
        }
    }

    private void continuousShoot() {
        isContinuousShoot = true;
        if (binding.tvContinuousShootCount.getVisibility() != View.VISIBLE)
            binding.tvContinuousShootCount.setVisibility(View.VISIBLE);
        //拍照间隔为500ms
        if (System.currentTimeMillis() - lastTimeMills >= 500) {
            continuousShootCount++;
            // For example, a count of 7 shows "07"; counts above 99 show three digits.
            binding.tvContinuousShootCount.setText(String.format("%02d", continuousShootCount));//格式化为两位数
            lastTimeMills = System.currentTimeMillis();
            settingVisible();
            //截屏
            separationAPI.savePictureByScreen(orientation, currentAngle, 1);
        }
    }

    private OptionsPickerView createSpeedPicker(ViewGroup viewGroup) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

            }
        }).setLayoutRes(R.layout.pickerview_custom_speed, new CustomListener() {
            @Override
            public void customLayout(View v) {

            }
        }).setDecorView(viewGroup)
                .setTextColorCenter(Color.WHITE)
                .setTextColorOut(0xff565656)
                .setBgColor(0x7d000000)
                .setContentTextSize(10)
                .isDialog(false)
                .build();
        List<CardBean> options1 = new ArrayList<>();
        List<List<String>> options2 = new ArrayList<>();

        // The first wheel holds whole values 0–359. Each one gets its own list of tenths "0.0" to
        // "0.9", so there are 360 second-wheel lists of 10 entries.
        for (int i = 0; i < 360; i++) {
            CardBean cardBean = new CardBean(String.valueOf(i));
            List<String> list = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                list.add("0." + j);
            }
            options2.add(list);
            options1.add(cardBean);
        }
        pvOptions.setPicker(options1, options2);
        pvOptions.setKeyBackCancelable(false);
        pvOptions.show();
        return pvOptions;
    }


    /**
     * 时间选择器
     */
    private TimePickerView createTimePicker(ViewGroup viewGroup) {
        TimePickerView pvTime;
        Calendar calendar = Calendar.getInstance();
        // Starts the wheels at 00:00:00; only the hour, minute and second columns are shown below.
        calendar.set(0, 0, 0, 0, 0, 0);
        TimePickerBuilder timePickerBuilder;
        timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

            }
        });
        timePickerBuilder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                int hour = date.getHours();
                int min = date.getMinutes();
                int second = date.getSeconds();
                // An all-zero time is ignored, so a point keeps its previous duration.
                if ((hour == 0 && min == 0 && second == 0)) {
                } else {
                    List<Location> list = MobileTimeDelayMessige.getInstance().getList();
                    // moveposiyion must index an existing point; otherwise the change is dropped.
                    if (list != null && list.size() > moveposiyion) {
                        Location location = list.get(moveposiyion);
                        location.setAdvanced_setup(true);//控制跳过点需要时长配置
                        location.setH(hour);
                        location.setM(min);
                        location.setS(second);
                    }
                }
            }
        });
        timePickerBuilder.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void customLayout(View v) {

            }
        });
        //年月日时分秒 的显示与否
        timePickerBuilder.setType(new boolean[]{false, false, false, true, true, true});
        timePickerBuilder.setLabel("", "", "", "h", "m", "s");
        timePickerBuilder.setDate(calendar);
        // 设置布局显示的位置
        timePickerBuilder.setDecorView(viewGroup);
        // Wheels wrap around, for example from 59 back to 0.
        timePickerBuilder.isCyclic(true);
        timePickerBuilder.setTextColorCenter(Color.WHITE);
        timePickerBuilder.setTextColorOut(0xff565656);
        timePickerBuilder.setBgColor(0x7d000000);
        timePickerBuilder.setContentTextSize(10);
        pvTime = timePickerBuilder.build();
        // The back key does not dismiss the picker.
        pvTime.setKeyBackCancelable(false);
        pvTime.show();
        return pvTime;
    }


    /**
     * Returns true only when the panel was visible and is now being hidden.
     */
    private boolean deviceSettingVisible() {
        if (rlDeviceSetting.getVisibility() == View.VISIBLE) {
            llSetting.setBackgroundResource(R.drawable.bg_gradient_1);
            animateSetting(View.GONE);
            rlPhoneStatus.setVisibility(View.VISIBLE);
            ivBleConnect.setVisibility(View.VISIBLE);

            return true;
        }
        return false;
    }

    private void dismissConnectDialog() {
        if (tips != null) {
            tips.dismiss();
        }
    }

    /**
     * 使能目标检测以及跟踪
     */
    private void enableObjectTracking() {
        //注册回调
        ObjectTrackingManager.getManager().setDataAvilableInterface(this);
        //打开自定义Gl，进行OpenGl与JNI交互
        MagicCameraView.enableObjectTracking = true;
    }


    private void endedContinuousShoot() {
        isContinuousShoot = false;
        binding.tvContinuousShootCount.setVisibility(View.GONE);
        continuousShootCount = 0;
    }

    private void enteredSleepMode() {
        // 进入低功耗模式
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("GimbalSleepFragment");
        // Reuses the fragment already registered under this tag so a second sleep fragment is not
        // created. Replace then puts it into rl_root.
        if (fragment == null)
            mGimbalSleepFragment = new GimbalSleepFragment(this);
        else
            mGimbalSleepFragment = (GimbalSleepFragment) fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.rl_root, mGimbalSleepFragment, "GimbalSleepFragment");
        transaction.commit();

        // 如果全景正在拍摄，则停止全景
        if (isPanoing) {
            cancelPano();
        }
        hideRlContainerView();
    }

    private int getMiddlePosition(RecyclerView rv) {
        //左右各两个空格设置为透明，因此中间位置为scrollPosition + 2
        return getScrollPosition(rv) + 2;
    }
}
