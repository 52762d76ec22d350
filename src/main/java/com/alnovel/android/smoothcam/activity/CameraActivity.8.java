package com.alnovel.android.smoothcam.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.CameraAdapter;
import com.alnovel.android.smoothcam.adapter.MoveTimeLapseAddAdapter;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.bean.Location;
import com.alnovel.android.smoothcam.bean.MoveTimeLapseInfo;
import com.alnovel.android.smoothcam.bean.RotationView;
import com.alnovel.android.smoothcam.config.CameraManager;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.databinding.LayoutMovetimelapseTipBinding;
import com.alnovel.android.smoothcam.databinding.SimpleOnListChangedCallback;
import com.alnovel.android.smoothcam.event.BeautyEvent;
import com.alnovel.android.smoothcam.event.FlashEvent;
import com.alnovel.android.smoothcam.event.SelectEvent;
import com.alnovel.android.smoothcam.protocol.CameraTool;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.thread.Mobile_Time_Lapse_Photography;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.android.smoothcam.view.HintView;
import com.alnovel.android.smoothcam.view.dialog.PanoDialog;
import com.alnovel.android.smoothcam.vlog.PhotographyFragment;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import utils.sys.DensityUtil;
import utils.sys.ScreenUtil;
import utils.sys.ToastUtil;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener{
    private TextView tv_u_time;
    private TextView tv_time;
    private TextView tvToast;
    private SharedPreferences preference;
    private RecyclerView mRvTime;
    private RecyclerView mRvInterval;
    private RelativeLayout rlContainer;
    private HintView hintView;
    private RelativeLayout rl_track;
    private PanoDialog panoDialog;
    private PhotographyFragment photographyFragment;
    private TextView mNonePhoneHintTv;
    private Handler mHandler;

    private Size size;
    private static Context context;
    private float height;
    private float width;
    private List<RotationView> animateViews = new ArrayList<>();
    private View timelapseView;
    private float interval;
    private boolean isRecording;
    private String mTime;
    /**
     * Parsed with Float.valueOf when the final length is computed, so it must stay a plain number
     * such as "0.5", never a label like "1/2".
     */
    private String IInterval ="0.5";
    private boolean isNonePhoneOnDevice; //none phone on device
    private int moveposiyion=0;
    public static final String FRAGMENT_TAG_PHOTOGRAPHY = PhotographyFragment.class.getSimpleName();
    /**
     * 延迟摄影移位 结束界面
     */
    public ObservableBoolean moveTimeLapseUIShow = new ObservableBoolean(false);
    public ObservableBoolean moveTimeLapseTimeSetting = new ObservableBoolean(false);
    public ObservableList<MoveTimeLapseInfo> moveTimeLapseList = new ObservableArrayList<>();

    public static int mode = 1;
    public static int videoMode;
    public static boolean vlogMode = false;
    private void showMoveTimeLapseDialog() {
        CameraAdapter.setGimbalParam(2, 1);

        LayoutMovetimelapseTipBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.layout_movetimelapse_tip, null, false);
        binding.setView(this);

        timelapseView = binding.getRoot();
        // Both sides come from the screen width. For example, 1080 px gives 540 × 945.
        int width = ScreenUtil.getScreenWidth() / 2;
        int height = ScreenUtil.getScreenWidth() * 7 / 8;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        timelapseView.setLayoutParams(layoutParams);
        timelapseView.setRotation(currentAngle);
        animateViews.add(new RotationView(timelapseView, 90));
        rlContainer.addView(timelapseView);

        tv_time = binding.tvSustainTime;
        tv_u_time = findViewById(R.id.tv_ultimately_time);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvAddPhoto.setLayoutManager(linearLayoutManager);

        List<String> timeList = Arrays.asList("3","4","5","6","7","8","9","10");
        List<String> speedList = Arrays.asList("0.1°","0.2°","0.5°","1°","2°","5°","10°");
        List<String> intervalList = Arrays.asList("0.5","1", "2", "3", "4", "5","6" ,"7","8","9", "10","20", "30", "45", "60");

        initMoveTimeLapseRV(timeList, binding.rvStopTime, 0);
        initMoveTimeLapseRV(speedList, binding.rvAngle, 1);
        initTimeLapseRV(binding.rvInterval, intervalList);
        TimePickerView timePickerView = createTimePicker(binding.rlTimepicker);

        // Remembers which item was tapped so the advanced-setting toggle edits the same location.
        // The picker then shows that location's stored time, or 00:00:00 when it has none.
        MoveTimeLapseAddAdapter moveTimeLapseAddAdapter=new MoveTimeLapseAddAdapter(moveTimeLapseList, (i, location) -> {
            Calendar calendar = Calendar.getInstance();
            moveposiyion = i;
            if(location.isAdvanced_setup()) {
                moveTimeLapseTimeSetting.set(true);
                // Only hour, minute and second carry meaning for the picker. The date fields are
                // fixed at zero on both branches.
                calendar.set(0,0,0,location.getH(),location.getM(),location.getS());
                timePickerView.setDate(calendar);
            } else {
                calendar.set(0,0,0,0,0,0);
                timePickerView.setDate(calendar);
                moveTimeLapseTimeSetting.set(false);
            }
        });
        moveTimeLapseAddAdapter.addFooterView(addMoveTimeLapsePhoto(moveTimeLapseList, moveTimeLapseAddAdapter,binding.rvAddPhoto,binding.rvStopTime,binding.rvAngle, timePickerView));
        binding.rvAddPhoto.setAdapter(moveTimeLapseAddAdapter);

        createSpeedPicker(binding.rlTimepicker2);
        binding.tvClose.setOnClickListener(this::onMoveTimeLapseCloseClick);
        binding.tvClose2.setOnClickListener(this::onMoveTimeLapseCancelClick);
        binding.tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A moving time-lapse needs at least two stored locations. With fewer, only a
                // toast is shown and the UI does not advance.
                if(MobileTimeDelayMessige.getInstance().getList().size()<2){
                    ToastAnim.toastAnimate(tvToast, getString(R.string.scenic_spot_number_min));
                }else {

                    moveTimeLapseUIShow.set(true);
                    double timeofDouble= CameraTool.getTotleTime(MobileTimeDelayMessige.getInstance().getList());
                    String timeofString= CameraTool.getTimeTex(timeofDouble);
                    tv_time.setText(timeofString);
                    // Shooting time divided by the interval gives the frame count, and dividing by
                    // 30 gives playback seconds at 30 frames per second. For example, 60 s of
                    // shooting at "0.5" gives 120 frames, which play for 4 s.
                    double timeofDouble2= timeofDouble/Float.valueOf(IInterval)/30.0;
                    String timeofString2= CameraTool.getTimeTex(timeofDouble2);
                    tv_u_time.setText(timeofString2);
                }
            }
        });
        binding.tvPrevious.setOnClickListener(this::hideTimeLapseUI);
        binding.timeAdvancedSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar;
                if(moveTimeLapseTimeSetting.get() == true) {
                    List<Location> locationList = MobileTimeDelayMessige.getInstance().getList();
                    // The bounds check keeps a stale moveposiyion from indexing past a shorter
                    // list. Turning the setting off clears the stored flag, while turning it on
                    // only resets the picker to 00:00:00.
                    if(locationList != null && locationList.size() > moveposiyion)
                        locationList.get(moveposiyion).setAdvanced_setup(false);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.set(0,0,0,0,0,0);
                    timePickerView.setDate(calendar);
                }
                moveTimeLapseTimeSetting.set(!moveTimeLapseTimeSetting.get());
            }
        });
        binding.speedAdvancedSetting.setOnClickListener(this::toggleTimeLapseSpeedSetting);
        binding.tvConfirm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shooting thread is started before the list and dialog are torn down. Nulling
                // timelapseView lets the next dialog create a fresh view.
                new Mobile_Time_Lapse_Photography(MobileTimeDelayMessige.getInstance().getList(),hand).start();

                moveTimeLapseList.clear();
                moveTimeLapseUIShow.set(false);
                rlContainer.removeView(timelapseView);
                timelapseView = null;
                rl_track.setVisibility(View.GONE);
            }
        });
        moveTimeLapseList.addOnListChangedCallback(new SimpleOnListChangedCallback<ObservableList<MoveTimeLapseInfo>>() {
            @Override
            public void onChanged(ObservableList<MoveTimeLapseInfo> ts) {
                // If several items report selected, the last one in the list decides what both
                // wheels show.
                for (int i = 0; i <ts.size() ; i++){
                    if (ts.get(i).getSelect()) {
                        binding.rvStopTime.setCurrentItem(ts.get(i).getTime());
                        binding.rvAngle.setCurrentItem(ts.get(i).getSpeed());
                    }
                }
            }
        });
    }
    private AlertDialog dialog1=null;
    public ExecutorService executorService = Executors.newCachedThreadPool();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        // NEW_TASK lets this be started from a non-Activity context. CLEAR_TOP reuses an existing
        // instance and finishes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        GimbalApplication.initBugly();
    }

    private void showTimeLapseDialog() {
        // Here the gimbal parameter is sent on the executor. The moving time-lapse dialog sends it
        // on the calling thread.
        executorService.execute(() -> {
            CameraAdapter.setGimbalParam(1, 1);

        });
        timelapseView = getLayoutInflater().inflate(R.layout.layout_timelapse_tip, null);
        int width = ScreenUtil.getScreenWidth() / 2;
        int height = ScreenUtil.getScreenWidth() * 7 / 8;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        timelapseView.setLayoutParams(layoutParams);
        timelapseView.setRotation(currentAngle);
        animateViews.add(new RotationView(timelapseView, 90));
        rlContainer.addView(timelapseView);

        tv_time = timelapseView.findViewById(R.id.tv_total);
        mRvInterval = timelapseView.findViewById(R.id.rv_speed);
        mRvTime = timelapseView.findViewById(R.id.rv_time);

        List<String> intervalList = Arrays.asList("1/2", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "20", "30", "45", "60");
        // The first entry is the "free" label, which means no time limit. The confirm handler
        // excludes it before parsing.
        List<String> timeList = Arrays.asList(getString(R.string.free), "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "20", "30", "40", "50", "120", "180", "240", "300");
        initTimeLapseRV(mRvInterval, intervalList);
        initTimeLapseRV(mRvTime, timeList);

        ImageView tvClose = timelapseView.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeLapseDialogClose();
            }
        });
        TextView tvConfirm = timelapseView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                switch (videoMode) {
                    // Normal mode does nothing here but still falls through, so the dialog is
                    // removed and isRecording is set.
                    case 1: // normal
                        break;
                    case 2: // timelapse
                        hintView.setVisibility(View.VISIBLE);
                        takeTimeLapse(interval);
                        if (mTime != null && !mTime.equals(getString(R.string.free))) {
                            // Minutes to milliseconds, so "5" gives 300000. The largest entry,
                            // 300, gives 18,000,000, which fits in an int.
                            RxTimerUtil.timer(Integer.parseInt(mTime) * 1000 * 60, 8);
                        }
                        break;
                    case 3: // action tracking
                        // Returning here leaves the dialog on screen and isRecording false until a
                        // device is connected.
                        if (!DeviceManageService.isConnected()) {
                            ToastAnim.toastAnimate(tvToast, getString(R.string.device_not_connect));
                            return;
                        }
                        break;
                }

                rlContainer.removeView(timelapseView);
                timelapseView = null;
                isRecording = true;
            }
        });
    }

    private void stopTimeLapse() {

        Log.d("CameraActivity", "stopTimeLapse:mode= " + mode + " video mode=" + videoMode);
        // Acts only for mode 2 with video mode 2. stopMoveTimeLapse covers video mode 3 the same
        // way.
        if (mode == 2 && videoMode == 2) {
            // The app work mode is reset before the time-up handling runs.
            HeartBeatConnection.getInstance().setCurAppWorkMode(0); //none mode handle
            stopTimeLapseTimeUp();
        }
    }

    /**
     * 延时摄影结束
     */
    private void stopMoveTimeLapse() {


        Log.d("CameraActivity", "stopTimeLapse:mode= " + mode + " video mode=" + videoMode);
        if (mode == 2 && videoMode == 3) {
            HeartBeatConnection.getInstance().setCurAppWorkMode(0); //none mode handle
            stopTimeLapseTimeUp();
        }
    }

    public int currentAngle;

    private void showText(int ids) {
        // Uses the static context and posts to the UI thread, so this may be called from any
        // thread. Empty strings are not shown.
        String content = context.getString(ids);
        if (content != null && !content.equals("")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastAnim.toastAnimate(tvToast, content);
                }
            });
        }
    }

    private void showPanoFailedDialog(int where) {
        View view = getLayoutInflater().inflate(R.layout.layout_stitch_fail_tip, null);
        view.setRotation(currentAngle);

        animateViews.add(new RotationView(view, 90));
        dialog1 = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        dialog1.setView(view);
        // The window size is set after show(), so the dialog's own layout does not override it.
        dialog1.show();
        Window window = dialog1.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        //设置窗口高宽
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed 240 dp square regardless of screen size.
        lp.width = DensityUtil.dp2px(this, 240);
        lp.height = DensityUtil.dp2px(this, 240);
        window.setAttributes(lp);

        //取消圆角背景
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //设置失败在哪里
        TextView tvPano = view.findViewById(R.id.tv_pano);
        // Only where == 1 shows the pano-specific line; any other value hides it.
        tvPano.setVisibility(where == 1 ? View.VISIBLE : View.GONE);

        //确定
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Log.v("CameraActivity","onClick -- tv_confirm -- 2");
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                // Cleared so the next failure builds a new dialog.
                dialog1=null;
            }
        });
    }

    private void showPanoDialog() {
        // Defaults to showing; only "do not show again" stores false. commit() writes
        // synchronously.
        if (preference.getBoolean("show pano dialog", true)) {
            panoDialog.setVisibility(View.VISIBLE);
            TextView tvClose = panoDialog.findViewById(R.id.tv_close);
            TextView tvDoNotShowAgain = panoDialog.findViewById(R.id.tv_do_not_show_again);
            //关闭
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panoDialog.setVisibility(View.GONE);
                }
            });
            //不再显示
            tvDoNotShowAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preference.edit().putBoolean("show pano dialog", false).commit();
                    panoDialog.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showPhotographyFragment() {
        // Shooting is refused while the device reports no phone on it.
        if (isNonePhoneOnDevice) {
            ToastUtil.show(this, R.string.cannot_shoot);
            return;
        }
        vlogMode = true;
        photoMode();
        setPreviewNoTouch(true);
        hideRlContainerView();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PHOTOGRAPHY);
        photographyFragment = (fragment == null) ? new PhotographyFragment(this, currentAngle) : (PhotographyFragment) fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.rl_root, photographyFragment, FRAGMENT_TAG_PHOTOGRAPHY).commit();
        handleVlogFragmentCallback();
        // commit() is asynchronous, so these resets run 500 ms later rather than at once. Each
        // stored index is reset to 0 and an event is posted so the highlighted option matches the
        // reset value.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BeautyEvent(2, 0)); //突出红蓝的美颜
                closeFilters();

                CameraManager.loadWhiteBalance("auto"); //白平衡
                // Index 0 is kept paired with the "auto" white balance loaded just above.
                preference.edit().putInt("white balance index", 0).apply();

                EventBus.getDefault().post(new SelectEvent(2, 0)); //突出白平衡

                preference.edit().putInt("gridding_status", 0).apply(); //网格
                EventBus.getDefault().post(new SelectEvent(3, 0)); //突出网格

                preference.edit().putInt("flash index", 0).apply(); //闪光灯
                CameraEngine.setFlash(0); //重置到最开始的状态
                EventBus.getDefault().post(new FlashEvent(0)); //突出闪光灯
            }
        }, 500);

        //每日vlog模式，工作模式
        CameraAdapter.setGimbalParam(2, 1);
        HeartBeatConnection.getInstance().setCurAppWorkMode(1);
    }

    private void sleepModeOrNonePhone(CommProtocolCmd.appPush data) {
        boolean isPhoneOnDevice = data.isPhoneOnDevice;
        // The flag makes the hint be added only once per absence. Adding a view that already has a
        // parent throws.
        if (!isPhoneOnDevice && !isNonePhoneOnDevice) { //在没有手机的情况下，如果不在平台上，并且当前还没有提示不在平台上就提示
            isNonePhoneOnDevice = true;
            showNonePhoneHint();
        } else if (isPhoneOnDevice) { //如果在平台上但是还没有消失提示就去消失
            isNonePhoneOnDevice = false;
            // Removing a view that is not a child does nothing, so this is harmless when no hint
            // is shown.
            rlContainer.removeView(mNonePhoneHintTv);
        }
    }

    private void showNonePhoneHint() {
        // The hint view is built once and reused on every later absence.
        if (mNonePhoneHintTv == null) {
            mNonePhoneHintTv = new TextView(this);
            mNonePhoneHintTv.setText(R.string.none_phone_on_device);
            mNonePhoneHintTv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_orange_radius_6, null));
            int padding = DensityUtil.dp2px(this, 15);
            mNonePhoneHintTv.setGravity(Gravity.CENTER);
            mNonePhoneHintTv.setPadding(padding, 0, padding, 0);
            mNonePhoneHintTv.setTextColor(this.getResources().getColor(R.color.white));
            mNonePhoneHintTv.setTextSize(12);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(this, 30));
            // Placed under the tracking bar, indented by the same 15 dp as its padding.
            param.addRule(RelativeLayout.BELOW, R.id.rl_track);
            param.setMargins(padding, padding, 0, 0);
            mNonePhoneHintTv.setLayoutParams(param);
        }

        rlContainer.addView(mNonePhoneHintTv);
    }

    private HashMap<Integer, Integer> visibilityMap = new HashMap<>();

    /**
     * Restores only children recorded as VISIBLE. Children with no entry keep their current state,
     * and the container is never touched.
     */
    private void showRlContainerView() {
        for (int i = 0; i < rlContainer.getChildCount(); i++) {
            View childAt = rlContainer.getChildAt(i);
            if (childAt.getId() == R.id.container)
                continue;
            // The null check is needed because comparing the Integer with an int unboxes it.
            // Entries are keyed by view id, so children without an id share one entry.
            if (visibilityMap.get(childAt.getId()) != null && visibilityMap.get(childAt.getId()) == View.VISIBLE)
                childAt.setVisibility(View.VISIBLE);
        }
    }

}
