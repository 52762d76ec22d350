/*
 * Shows and edits the connected gimbal's settings: two reverse switches and four segmented
 * choices, each tied to a numbered user parameter written through DeviceControl and cached in the
 * private SettingGimbal preferences. onCreate builds the views, then initShare either applies
 * cached values or starts a worker-thread readback, and only after that does initData attach the
 * listeners that write user changes. The read_* flags mark segmented changes caused by a readback
 * so that their listeners skip the write. The reset and calibration buttons open confirmation
 * dialogs; calibration registers a CalibrationCmdHandler whose progress pushes drive a progress
 * dialog.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import cn.fanrunqi.waveprogress.WaveProgressView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.protocol.Bangjudge;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.services.ProtocolService;

import info.hoang8f.android.segmented.SegmentedGroup;

import utils.sys.DensityUtil;
import utils.sys.ScreenUtil;
import utils.sys.ToastUtil;

public class SettingGimbalActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingGimbalActivity";
    /**
     * Static, so it keeps its value across instances of this activity in the same process. The
     * first open in a process skips the cache and reads from the device when connected; later
     * opens may use the cache.
     */
    private static boolean first_run = true;

    private Switch swPanReverse;
    private Switch swTiltReverse;
    private SegmentedGroup segmentedRapidConfig;
    private SegmentedGroup segmentedHvMode;
    private SegmentedGroup segmentedSpeedHor;
    private SegmentedGroup segmentedSpeedVer;
    private LinearLayout llReset;
    private Button btCalibration;
    private Button btManualAdjust;
    private TextView tvFinish;
    private RelativeLayout rlBack;

    /**
     * Command handler registered with ProtocolService while a calibration runs; the success,
     * failure and timeout paths each remove it again.
     */
    ProtocolService.cmdHandler handler;
    /**
     * Time of the latest calibration progress push, written by CalibrationProgressRunnable.
     */
    long lastTime;

    private SharedPreferences sp;
    /**
     * One editor is shared by the write listeners and the readback, so puts from either reach
     * storage only when one of them calls commit.
     */
    private SharedPreferences.Editor editor;
    /**
     * Key of the cached device name, which initShare compares with the connected device's name to
     * decide whether the cached values belong to it.
     */
    private String equipName = "equipName";
    /**
     * Keys for the six cached values. Saved caches are found only under these exact strings;
     * changing one makes getInt fall back to its default of 0.
     */
    private String  eqPanReverse = "equipSpeed";
    private String  eqTiltReverse = "equipDirection";
    private String  eqSegmentedRapidConfig = "equipHorizontal";
    private String  eqSegmentedHvMode = "equipVertiacl";
    private String  eqSegmentedSpeedHor = "equipFollow";
    private String  eqSegmentedSpeedVer = "equipVS";

    /**
     * Set while a readback updates the matching segmented group, so that group's change listener
     * treats the change as coming from the device and skips the write. It is cleared one second
     * after that change, or at once when the readback selects the button that is already checked.
     */
    private boolean read_config;
    private boolean read_hv_mode;
    private boolean read_speed_hor;
    private boolean read_speed_ver;
    /** Set by getGimbalParam when a read fails during a device readback. */
    private boolean read_failed;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour needs Lollipop; the same branch keeps the screen on while this
        // activity is shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Fullscreen is requested only when Bangjudge.isbang returns false for this activity.
        boolean isbang = Bangjudge.isbang(SettingGimbalActivity.this);

        if (!isbang) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_setting_gimbal);

        // initShare runs before initData attaches listeners, so the cached values it applies reach
        // the views without writing anything to the device. Readback results are posted to the UI
        // thread and run after onCreate returns, when the listeners already exist.
        initView();

        initShare();

        initData();
    }

    /**
     * Applies a read-back value to the pan switch, with 1 meaning checked, and puts it for the
     * readback's final commit. The switch has no read flag, so when the value changes its state,
     * the switch listener runs and writes that state to the device.
     */
    private void setPanReverse(int value)
    {
        swPanReverse.setChecked(value == 1);
        editor.putInt(eqPanReverse, value);
    }

    /**
     * Same as setPanReverse, for the tilt switch and the value of parameter 8.
     */
    private void setTiltReverse(int value)
    {
        swTiltReverse.setChecked(value == 1);
        editor.putInt(eqTiltReverse, value);
    }

    /**
     * A value of 0 selects free mode and any other value selects the other button.
     */
    private void setHvMode(int value)
    {
        int before = segmentedHvMode.getCheckedRadioButtonId();
        segmentedHvMode.check(value == 0 ? R.id.button_hv_mode_free : R.id.button_hv_mode_hv);
        // check on the button that is already selected fires no change callback, so the listener
        // would never post the reset; clearing the flag here lets the next user change be written.
        if (segmentedHvMode.getCheckedRadioButtonId() == before) {
            read_hv_mode = false;
        }
        editor.putInt(eqSegmentedHvMode, value);
    }

    // Runs on a worker thread: reads each parameter from the gimbal and updates the UI.
    private void readGimbalParamsToUi()
    {
        // Cleared first so that only failures from this pass decide, at the end, whether the
        // device name is cached.
        read_failed = false;
        // Reads run one at a time in this order: 9 pan reverse, 8 tilt reverse, 10 mode, 7 rapid
        // speed, 3 horizontal speed, 2 vertical speed. A failed read leaves that control and its
        // cached value as they were.
        CommProtocolCmd.userParamAck ack = getGimbalParam(9);
        if (ack != null) {
            // Only the first data byte is used, masked to 0..255, so a byte written as -1 reads
            // back as 255.
            final int value = ack.data[0]&0xFF;
            Log.i(TAG, "USER_PARAM_INDEX_JOYSTICK_INV_YAW = " + value);

            // View updates must run on the UI thread, so the final copy of the value is captured
            // by a posted lambda.
            runOnUiThread(() -> setPanReverse(value));
        }
        ack = getGimbalParam(8);
        if (ack != null) {
            final int value = ack.data[0]&0xFF;
            Log.i(TAG, "USER_PARAM_INDEX_JOYSTICK_INV_PITCH = " + value);

            runOnUiThread(() -> setTiltReverse(value));
        }
        ack = getGimbalParam(10);
        if (ack != null) {
            // Set before the update is posted, so the group's listener, which runs inside check,
            // sees it and does not write the read value back.
            read_hv_mode = true;
            final int value = ack.data[0]&0xFF;
            Log.i(TAG, "USER_PARAM_INDEX_JOYSTICK_CONTROL_MODE = " + value);

            runOnUiThread(() -> setHvMode(value));
        }
        ack = getGimbalParam(7);
        if (ack != null) {
            read_config = true;
            final int speed = ack.data[0]&0xFF;
            Log.i(TAG, "USER_PARAM_INDEX_JOYSTICK_SPEED_YAW = " + speed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int before = segmentedRapidConfig.getCheckedRadioButtonId();
                    // The thresholds map the unsigned speed back to a button. 255, written for
                    // quick as -1, is above 160. 153, written for medium as -103, is above 77. 77
                    // is slow.
                    if (speed > 160) {
                        segmentedRapidConfig.check(R.id.button_rapid_config_quick);
                    } else if (speed > 77) {
                        segmentedRapidConfig.check(R.id.button_rapid_config_medium);
                    } else if (speed <= 77) {
                        segmentedRapidConfig.check(R.id.button_rapid_config_slow);
                    }
                    // As in setHvMode, an unchanged selection fires no callback, so the flag is
                    // cleared here instead of by the listener.
                    if (segmentedRapidConfig.getCheckedRadioButtonId() == before) {
                        read_config = false;
                    }
                    // The raw unsigned value is cached; initShare casts it back to a signed byte
                    // when reading.
                    editor.putInt(eqSegmentedRapidConfig, speed);
                }
            });
        }
        ack = getGimbalParam(3);
        if (ack != null) {
            read_speed_hor = true;
            final int speed = ack.data[0]&0xFF;
            Log.i(TAG, "USER_PARAM_INDEX_FOLLOW_SPEED_MAX_YAW = " + speed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same mapping and flag handling as the rapid group, for the horizontal speed
                    // read from parameter 3.
                    final int before = segmentedSpeedHor.getCheckedRadioButtonId();
                    if (speed > 160) {
                        segmentedSpeedHor.check(R.id.button_speed_quick_hor);
                    } else if (speed > 77) {
                        segmentedSpeedHor.check(R.id.button_speed_medium_hor);
                    } else if (speed <= 77) {
                        segmentedSpeedHor.check(R.id.button_speed_slow_hor);
                    }
                    if (segmentedSpeedHor.getCheckedRadioButtonId() == before) {
                        read_speed_hor = false;
                    }
                    editor.putInt(eqSegmentedSpeedHor, speed);
                }
            });
        }
        ack = getGimbalParam(2);
        if (ack != null) {
            read_speed_ver = true;
            final int speed = ack.data[0]&0xFF;
            Log.i(TAG, "USER_PARAM_INDEX_FOLLOW_SPEED_MAX_PITCH = " + speed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same mapping and flag handling as the rapid group, for the vertical speed
                    // read from parameter 2.
                    final int before = segmentedSpeedVer.getCheckedRadioButtonId();
                    if (speed > 160) {
                        segmentedSpeedVer.check(R.id.button_speed_quick_ver);
                    } else if (speed > 77) {
                        segmentedSpeedVer.check(R.id.button_speed_medium_ver);
                    } else if (speed <= 77) {
                        segmentedSpeedVer.check(R.id.button_speed_slow_ver);
                    }
                    if (segmentedSpeedVer.getCheckedRadioButtonId() == before) {
                        read_speed_ver = false;
                    }
                    editor.putInt(eqSegmentedSpeedVer, speed);
                }
            });
        }

        // A cached name marks the preferences as complete for this device. Removing it after any
        // failed read means initShare's name check no longer finds this device's name.
        if (read_failed) {
            editor.remove(equipName);
        } else {
            editor.putString(equipName, Device.getDevice().getName());
        }
        // Posted after the UI runnables, so the values they put are committed too.
        runOnUiThread(() -> editor.commit());
    }

    /**
     * Blocking read of one user parameter, called from the readback thread. It returns the ack
     * only when its status is 0; not being connected, a null ack or a non-zero status each post a
     * toast to the UI thread, set read_failed and return null.
     */
    private CommProtocolCmd.userParamAck getGimbalParam(int param_index)
    {
        CommProtocolCmd.userParamAck ack = null;
        if (DeviceManageService.isConnected()) {
            ack = DeviceControl.getUserParam(1, param_index);
            if (ack != null && ack.status == 0) {
                return ack;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(SettingGimbalActivity.this, R.string.tip_read_fail);
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(SettingGimbalActivity.this, R.string.device_not_connect);
                }
            });
        }
        read_failed = true;
        return null;
    }

    /**
     * Starts a new readback thread only when connected; otherwise nothing is read, no toast is
     * shown and the views keep their current state.
     */
    private void getGimbalParams()
    {
        if (DeviceManageService.isConnected()) {
            new Thread(() -> readGimbalParamsToUi()).start();
        } 
    }

    /**
     * Attaches the write listeners. Each one sends the user's choice to its parameter index and
     * caches it with an immediate commit.
     */
    private void initData() {
        swPanReverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("settinggimbal",  String.valueOf("write " +
                        "swPanReverse" + " " + isChecked));
                // Writes 1 or 0 to parameter 9 from the UI thread; if the write fails, the switch
                // is set back and nothing is cached.
                if (!setGimbalParam(isChecked ? 1 : 0, 9)) {
                    swPanReverse.setChecked(!isChecked);
                    return;
                }
                editor.putInt(eqPanReverse, isChecked ? 1 : 0);
                editor.commit();
            }
        });

        swTiltReverse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("settinggimbal",  String.valueOf("write " +
                        "swTiltReverse" + " " + isChecked));
                // Same as the pan switch, for parameter 8.
                if (!setGimbalParam(isChecked ? 1 : 0, 8)) {
                    swTiltReverse.setChecked(!isChecked);
                    return;
                }
                editor.putInt(eqTiltReverse, isChecked ? 1 : 0);
                editor.commit();
            }
        });

        segmentedRapidConfig

                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (!read_config) {
                            Log.i("settinggimbal",  String.valueOf("write " + checkedId));
                            // Each value goes out as one byte, so -1 and -103 are sent as 255 and
                            // 153, which the readback thresholds map back to quick and medium.
                            int value = 0;
                            switch (checkedId) {
                                case R.id.button_rapid_config_quick:
                                    value = -1;
                                    break;
                                case R.id.button_rapid_config_medium:
                                    value = -103;
                                    break;
                                case R.id.button_rapid_config_slow:
                                    value = 77;
                                    break;
                                default:
                                    // Any other id, such as -1 when the group is cleared, writes
                                    // nothing.
                                    return;
                            }
                            // The rapid choice is written to both parameters 6 and 7 with the same
                            // value, while the readback and the cache use 7 only.
                            setGimbalParam(value, 6);
                            setGimbalParam(value, 7);
                            editor.putInt(eqSegmentedRapidConfig, value);
                            editor.commit();
                        } else {
                            // Change came from reading the device; re-enable writes shortly after.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    read_config = false;
                                }
                            }, 1000);
                        }
                    }
                });
        segmentedHvMode
            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Free mode is written as 0 and the other button as 1 to parameter 10; a
                    // change during readback is skipped and the flag is reset after a second, as
                    // for the rapid group.
                    if (!read_hv_mode) {
                        Log.i("settinggimbal",  String.valueOf("write " + checkedId));
                        int value = 0;
                        switch (checkedId) {
                            case R.id.button_hv_mode_free:
                                value = 0;
                                break;
                            case R.id.button_hv_mode_hv:
                                value = 1;
                                break;
                            default:
                                return;
                        }
                        setGimbalParam(value, 10);
                        editor.putInt(eqSegmentedHvMode, value);
                        editor.commit();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                read_hv_mode = false;
                            }
                        }, 1000);
                    }
                }
            });

        segmentedSpeedHor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same value mapping as the rapid group, but only parameter 3 is written, the
                // index the horizontal readback uses.
                if (!read_speed_hor) {
                    Log.i("settinggimbal",  String.valueOf("write " + checkedId));
                    int value = 0;
                    switch (checkedId) {
                        case R.id.button_speed_medium_hor:
                            value = -103;
                            break;
                        case R.id.button_speed_quick_hor:
                            value = -1;
                            break;
                        case R.id.button_speed_slow_hor:
                            value = 77;
                            break;
                        default:
                            return;
                    }
                    setGimbalParam(value, 3);
                    editor.putInt(eqSegmentedSpeedHor, value);
                    editor.commit();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            read_speed_hor = false;
                        }
                    }, 1000);
                }
            }
        });

        segmentedSpeedVer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same value mapping as the rapid group, but only parameter 2 is written, the
                // index the vertical readback uses.
                if (!read_speed_ver) {
                    Log.i("settinggimbal",  String.valueOf("write " + checkedId));
                    int value = 0;
                    switch (checkedId) {
                        case R.id.button_speed_medium_ver:
                            value = -103;
                            break;
                        case R.id.button_speed_quick_ver:
                            value = -1;
                            break;
                        case R.id.button_speed_slow_ver:
                            value = 77;
                            break;
                        default:
                            return;
                    }
                    setGimbalParam(value, 2);
                    editor.putInt(eqSegmentedSpeedVer, value);
                    editor.commit();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            read_speed_ver = false;
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Chooses between the device and the cache as the source of the initial view state, then
     * applies the cached values when they are used.
     */
    private void initShare() {
        //获取实例
        sp = this.getSharedPreferences("SettingGimbal", MODE_PRIVATE);
        editor = sp.edit();

        // The cache is skipped on the first open in the process or when the cached name differs
        // from the connected device's name. first_run is cleared even when no device is connected
        // and nothing is read, and the views are left for the readback to fill.
        if (first_run || sp.getString(equipName, "") == null || !Device.getDevice().getName().equals(sp.getString(equipName, ""))) {
            first_run = false;
            getGimbalParams();
            return;
        }

        // Missing keys default to 0, which turns both switches off and selects free mode.
        if(sp.getInt(eqPanReverse, 0)==1){
            swPanReverse.setChecked(true);
        }else{
            swPanReverse.setChecked(false);
        }
        if(sp.getInt(eqTiltReverse,0)==1){
            swTiltReverse.setChecked(true);
        }else{
            swTiltReverse.setChecked(false);
        }

        if(sp.getInt(eqSegmentedHvMode,0) ==0){
            segmentedHvMode.check(R.id.button_hv_mode_free);
        }else{
            segmentedHvMode.check(R.id.button_hv_mode_hv);
        }

        // Read as a signed byte so both cached forms agree: the written -1 / -103 / 77 and the
        // read-back 255 / 153 / 77. (-103, -1] selects quick, 0..77 slow, anything else medium.
        int value = (byte) sp.getInt(eqSegmentedRapidConfig,0);
        // Example: a missing key gives 0, which is outside the quick range and inside the slow
        // range, so slow is checked.
        if (-103 < value && value <= -1) {
            segmentedRapidConfig.check(R.id.button_rapid_config_quick);
        } else if (-103 < value && value <= 77) {
            segmentedRapidConfig.check(R.id.button_rapid_config_slow);
        } else {
            segmentedRapidConfig.check(R.id.button_rapid_config_medium);
        }

        // Same signed-byte mapping as the rapid group, for the cached horizontal speed.
        value = (byte) sp.getInt(eqSegmentedSpeedHor,0);
        if (-103 < value && value <= -1) {
            segmentedSpeedHor.check(R.id.button_speed_quick_hor);
        } else if (-103 < value && value <= 77) {
            segmentedSpeedHor.check(R.id.button_speed_slow_hor);
        } else {
            segmentedSpeedHor.check(R.id.button_speed_medium_hor);
        }

        // Same signed-byte mapping as the rapid group, for the cached vertical speed.
        value = (byte) sp.getInt(eqSegmentedSpeedVer,0);
        if (-103 < value && value <= -1) {
            segmentedSpeedVer.check(R.id.button_speed_quick_ver);
        } else if (-103 < value && value <= 77) {
            segmentedSpeedVer.check(R.id.button_speed_slow_ver);
        } else {
            segmentedSpeedVer.check(R.id.button_speed_medium_ver);
        }
    }

    /**
     * Looks up every view and routes the reset row, the calibration and manual-adjust buttons, the
     * finish text and the back area to onClick; the switches and groups get their listeners later
     * in initData.
     */
    private void initView() {
        swPanReverse = findViewById(R.id.sw_pan_reverse);
        swTiltReverse = findViewById(R.id.sw_tilt_reverse);
        llReset = findViewById(R.id.ll_gimbal_reset);
        llReset.setOnClickListener(this);
        segmentedRapidConfig = findViewById(R.id.segmented_rapid_config);
        segmentedHvMode = findViewById(R.id.segmented_hv_mode);
        segmentedSpeedHor = findViewById(R.id.segmented_speed_hor);
        segmentedSpeedVer = findViewById(R.id.segmented_speed_ver);
        btCalibration = findViewById(R.id.bt_calibration);
        btCalibration.setOnClickListener(this);
        btManualAdjust = findViewById(R.id.bt_manual_adjust);
        btManualAdjust.setOnClickListener(this);
        tvFinish = findViewById(R.id.tv_finish);
        tvFinish.setOnClickListener(this);
        rlBack = findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
    }

    /**
     * Starts a calibration. It arms a one-second timeout, builds the command handler that shares
     * the timeout handler, timeout runnable, progress view and dialog, then writes 1 to parameter
     * 5. The handler is registered for pushes only when that write is acknowledged with status 0.
     */
    private void setCalibrationHandler(final AlertDialog dialog, View view) {
        // Created on the UI thread, so the timeout posted through it runs there too.
        final android.os.Handler timeoutHandler = new android.os.Handler();
        final WaveProgressView progressView = (WaveProgressView) view.findViewById(R.id.waveProgressbar);
        progressView.setCurrent(0, SettingGimbalActivity.this.getString(R.string.device_calibration_prepare));
        progressView.setText("#ffc400", 42);

        // Fires when no progress push arrives in time: report failure and close the dialog.
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                progressView.setCurrent(100, SettingGimbalActivity.this.getString(R.string.device_calibration_fail));
                // Removing the handler here matches the removals on success and failure, so a
                // calibration that stalls ends in the same state.
                ProtocolService.getService().removeCmdHandler(handler);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                },1000);
            }
        };

        int timeout = 0;
        byte[] data = new byte[1];
        data[0] = 1;
        handler = new CalibrationCmdHandler(SettingGimbalActivity.this, 22, timeout, timeoutHandler, timeoutRunnable, progressView, dialog);
        // Armed before the write so that a device which never answers still ends the dialog; each
        // progress push re-arms it for another second.
        timeoutHandler.postDelayed(timeoutRunnable,1000);

        CommProtocolCmd.userParamAck ack = DeviceControl.setUserParam(1, 5, data);
        if (ack != null && ack.status == 0) {
            ProtocolService.getService().addCmdHandler(handler);
        } else if (ack != null) {
            ToastUtil.show(SettingGimbalActivity.this, "ack error" + ack.status);
        }
    }

    /**
     * Writes the low 8 bits of value as one byte to a parameter. It returns true only for an ack
     * with status 0 and otherwise toasts a write or connection failure; it is called on the UI
     * thread, so the toasts are shown directly.
     */
    private boolean setGimbalParam(int value, int param_index)
    {
        if (DeviceManageService.isConnected()) {
            CommProtocolCmd.userParamAck ack = DeviceControl.setUserParam(1, param_index, new byte[]{(byte)value});
            if (ack != null && ack.status == 0) {
                return true;
            }
            ToastUtil.show(SettingGimbalActivity.this, R.string.tip_write_fail);
        } else {
            ToastUtil.show(SettingGimbalActivity.this, R.string.device_not_connect);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_gimbal_reset: {
                if (DeviceManageService.isConnected()) {
                    View view = getLayoutInflater().inflate(R.layout.layout_reset_tip, null);

                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setView(view);
                    dialog.show();

                    Window window = dialog.getWindow();
                    window.setWindowAnimations(R.style.dialogWindowAnim);
                
                    WindowManager.LayoutParams lp = window.getAttributes();
                    int width_srcreen = ScreenUtil.getScreenWidth();
                    int height_srcreen = ScreenUtil.getScreenHeight();
                    // The dialog width is three quarters of the shorter screen side, for example
                    // 810 px on a 1080 x 2340 screen in either orientation.
                    if (width_srcreen > height_srcreen) {
                        lp.width = height_srcreen * 3 / 4;
                    } else {
                        lp.width = width_srcreen * 3 / 4;
                    }
                    window.setAttributes(lp);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                
                    TextView tvTips = (TextView) view.findViewById(R.id.tv_reset);
                    tvTips.setText(R.string.gimbal_reset_confirm);
                    TextView tvCofirm = (TextView) view.findViewById(R.id.tv_confirm);
                    tvCofirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writes 1 to parameter 11, then reads every parameter back so the
                            // views and cache show the device's values after the reset; the
                            // readback starts whatever the write returned.
                            setGimbalParam(1, 11);
                            getGimbalParams();
                            dialog.dismiss();
                        }
                    });

                    TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUtil.show(this, R.string.device_not_connect);
                }
            }
            break;
            case R.id.bt_calibration: {
                if (DeviceManageService.isConnected()) {
                    View view = getLayoutInflater().inflate(R.layout.gimbal_calibrtion_tip, null);

                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setView(view);
                    dialog.show();

                    Window window = dialog.getWindow();
                    window.setWindowAnimations(R.style.dialogWindowAnim);

                    WindowManager.LayoutParams lp = window.getAttributes();
                    int width_srcreen = ScreenUtil.getScreenWidth();
                    int height_srcreen = ScreenUtil.getScreenHeight();
                    // Same sizing as the reset dialog: three quarters of the shorter screen side.
                    if (width_srcreen > height_srcreen) {
                        lp.width = height_srcreen * 3 / 4;
                    } else {
                        lp.width = width_srcreen * 3 / 4;
                    }
                    window.setAttributes(lp);
                    window.setBackgroundDrawableResource(android.R.color.transparent);

                    TextView tvCofirm = (TextView) view.findViewById(R.id.tv_confirm);
                    tvCofirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tip dialog closes before the progress dialog opens and the
                            // calibration write is sent.
                            dialog.dismiss();
                            showCalibrationDialog();
                        }
                    });

                    TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUtil.show(this, getString(R.string.device_not_connect));
                }
            }
            break;
            case R.id.bt_manual_adjust:{
                // Opens the camera screen with the horizontal_adjust extra set to true.
                intent = new Intent(this, CameraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("horizontal_adjust",true);
                startActivity(intent);
            }
            break;
            case R.id.tv_finish: {
                intent = new Intent(this, CameraActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing CameraActivity
                // in the task, this one included, before showing it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a 150 dp square progress dialog that a touch outside cannot cancel, then starts
     * calibration with it. setCalibrationHandler finds the wave progress view in the inflated
     * layout, and the calibration runnables later dismiss this dialog.
     */
    public void showCalibrationDialog() {
        AlertDialog.Builder progressbardialog = new AlertDialog.Builder(SettingGimbalActivity.this);
        View progressview = SettingGimbalActivity.this.getLayoutInflater().inflate(R.layout.dialog_calibration1, null);
        progressbardialog.setView(progressview);
        final AlertDialog dialog = progressbardialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();

        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dp2px(SettingGimbalActivity.this, 150);
        lp.height = DensityUtil.dp2px(SettingGimbalActivity.this, 150);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        setCalibrationHandler(dialog, progressview);
    }
}
