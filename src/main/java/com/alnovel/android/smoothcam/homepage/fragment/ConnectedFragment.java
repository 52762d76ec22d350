/*
 * Shows the status screen for a connected gimbal: the phone's storage size, the gimbal's working
 * mode and battery icon, and buttons to open the camera or drop the Bluetooth link. Views are
 * looked up in onViewCreated, and orient() then swaps between the portrait and landscape groups,
 * both at creation and on each configuration change. Gimbal state arrives as
 * CommProtocolCmd.appPush events over EventBus, which stays registered from onCreate to onDestroy,
 * so the handler must cope with there being no view. On resume, and whenever DeviceManageService
 * reports a disconnect or a lost device, the fragment goes back to the Bluetooth connect screen
 * through navigateToConnect().
 */
package com.alnovel.android.smoothcam.homepage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.homepage.HomePageActivity;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.io.SDCardUtil;

public class ConnectedFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ConnectedFragment.class.getSimpleName();
    private View bgDisconnect, bgEnter;
    private Group groupBottomPortrait, groupBottomLand;
    /**
     * Each status item exists twice, one view per orientation group, and every update writes both
     * so the hidden one is already current when orient() swaps the groups.
     */
    private ImageView ivPowerPortrait, ivPowerLand, ivModePortrait, ivModeLand, ivGimbal;
    /**
     * Created in onCreate, so it is bound to the thread running the lifecycle; eventReport
     * callbacks post their work through it.
     */
    private Handler handler;
    private BroadcastReceiver receiver;
    private TextView tvStorage, tvStorageLand, tvEnter, tvDisconnect, tvTitle, tvMode, tvModeLand;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onClick(View v) {
        // Background panels and their labels share actions so the whole button area is clickable;
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.bg_enter_camera:
            case R.id.tv_enter_camera:
                CameraActivity.startActivity(getContext());
                break;
            case R.id.bg_disconnect:
            case R.id.tv_disconnect:
                // Only requests the disconnect; leaving this screen is left to the disconnect
                // events handled by the listener registered in onResume.
                DeviceManageService.getService().disconnectBleDevice();
                break;
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on the views from onViewCreated already being set, since orient() uses them
        // without null checks.
        orient(newConfig.orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // Registered here rather than with the view, so pushes can arrive while no view exists;
        // getGimbalInfo checks getView() for that case.
        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_connected, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so returning to this screen after the link dropped in the
        // background goes straight back to the connect screen.
        if (!DeviceManageService.isConnected())
            navigateToConnect();
        // A new listener is registered on each resume; it reacts only to the three disconnect-type
        // event strings and ignores every other event.
        DeviceManageService.registerEventHandler(new DeviceManageService.eventHandler() {
            @Override
            public void eventReport(String event) {
                super.eventReport(event);

                FragmentActivity activity = getActivity();
                // Skips events once the fragment is detached, since navigateToConnect needs the
                // host activity.
                if (activity == null) {
                    return;
                } else handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (event) {
                            case "Ble device disconnecting.":
                            case "Ble device lost.":
                            case "Ble device disconnected.":
                                navigateToConnect();
                                break;

                        }
                    }
                });
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGimbalInfo(CommProtocolCmd.appPush push) {
        // Pushes can arrive before onViewCreated or after the view is gone, when the view fields
        // are unset or belong to a discarded layout.
        if (push == null || getView() == null) {
            return;
        }

        // Modes 0, 1 and 2 map to the lock, horizontal-follow and full-follow icons and labels;
        // any other value leaves the mode views as they were.
        switch (push.working_mode) {

            case 0:
                ivModePortrait.setImageResource(R.mipmap.icon_device_lock);
                ivModeLand.setImageResource(R.mipmap.icon_device_lock);
                tvMode.setText(R.string.lock_all);
                tvModeLand.setText(R.string.lock_all);

                break;


            case 1:
                ivModePortrait.setImageResource(R.mipmap.icon_device_h_follow);
                ivModeLand.setImageResource(R.mipmap.icon_device_h_follow);
                tvMode.setText(R.string.follow_horizontal);
                tvModeLand.setText(R.string.follow_horizontal);

                break;


            case 2:
                ivModePortrait.setImageResource(R.mipmap.icon_device_follow);
                ivModeLand.setImageResource(R.mipmap.icon_device_follow);
                tvMode.setText(R.string.follow_all);
                tvModeLand.setText(R.string.follow_all);
                break;
        }

        // A charging flag of 1 shows the charging icon whatever the level is. Otherwise the level
        // is bucketed by strict greater-than tests: 91 gives icon_battery_100, 90 gives
        // icon_battery_90, 4 gives icon_battery_10, and 3 or below gives icon_battery_3.
        if (push.battery_charging == 1) {
            ivPowerPortrait.setImageResource(R.mipmap.icon_battery);
            ivPowerLand.setImageResource(R.mipmap.icon_battery);
        } else {
            if (push.battery_level > 90) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_100);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_100);
            } else if (push.battery_level > 80) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_90);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_90);
            } else if (push.battery_level > 70) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_80);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_80);
            } else if (push.battery_level > 60) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_70);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_70);
            } else if (push.battery_level > 50) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_60);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_60);
            } else if (push.battery_level > 40) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_50);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_50);
            } else if (push.battery_level > 30) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_40);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_40);
            } else if (push.battery_level > 20) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_30);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_30);
            } else if (push.battery_level > 10) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_20);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_20);
            } else if (push.battery_level > 3) {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_10);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_10);
            } else {
                ivPowerPortrait.setImageResource(R.mipmap.icon_battery_3);
                ivPowerLand.setImageResource(R.mipmap.icon_battery_3);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupBottomLand = view.findViewById(R.id.group_land);
        groupBottomPortrait = view.findViewById(R.id.group_portrait);
        bgDisconnect = view.findViewById(R.id.bg_disconnect);
        bgEnter = view.findViewById(R.id.bg_enter_camera);
        tvTitle = view.findViewById(R.id.tv_title);
        tvStorage = view.findViewById(R.id.tv_storage);
        tvStorageLand = view.findViewById(R.id.tv_storage_land);
        tvEnter = view.findViewById(R.id.tv_enter_camera);
        tvDisconnect = view.findViewById(R.id.tv_disconnect);
        ivPowerPortrait = view.findViewById(R.id.iv_power);
        ivPowerLand = view.findViewById(R.id.iv_power_land);
        ivModePortrait = view.findViewById(R.id.iv_mode);
        ivModeLand = view.findViewById(R.id.iv_mode_land);
        ivGimbal = view.findViewById(R.id.iv_gimbal);
        tvMode = view.findViewById(R.id.tv_mode);
        tvModeLand = view.findViewById(R.id.tv_mode_land);

        // Total card size from SDCardUtil with a G suffix, written to both orientation labels.
        String storage = SDCardUtil.getSDCardAllSize() + "G";
        tvStorage.setText(storage);
        tvStorageLand.setText(storage);

        tvDisconnect.setOnClickListener(this);
        tvEnter.setOnClickListener(this);
        bgEnter.setOnClickListener(this);
        bgDisconnect.setOnClickListener(this);
        // Returns early if detached before reading the current orientation; the click listeners
        // are already attached by this point.
        if (getActivity() == null) {
            return;
        }
        // Applies the layout for the orientation in effect now; later changes come through
        // onConfigurationChanged.
        orient(getActivity().getResources().getConfiguration().orientation);
    }

    private void navigateToConnect() {
        // Does nothing once detached; otherwise assumes the host is a HomePageActivity that hosts
        // nav_host_fragment. In landscape, the activity's landscape() runs before the navigation.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((HomePageActivity) getActivity()).landscape();
        }
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.bluetooth_connect_fragment);
    }


    private void orient(int orientation) {
        // Only portrait and landscape are handled, so an undefined orientation leaves visibility
        // and the gimbal image unchanged. The title shows only in portrait, and the gimbal image
        // also depends on CameraConstants.isS7.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                groupBottomPortrait.setVisibility(View.GONE);
                groupBottomLand.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.GONE);
                if (CameraConstants.isS7) {
                    ivGimbal.setImageResource(R.mipmap.img_l7_horizontal);
                } else {
                    ivGimbal.setImageResource(R.mipmap.img_s5__horizontal);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                groupBottomPortrait.setVisibility(View.VISIBLE);
                groupBottomLand.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                if (CameraConstants.isS7) {
                    ivGimbal.setImageResource(R.mipmap.img_l7);
                } else {
                    ivGimbal.setImageResource(R.mipmap.img_s5);
                }
                break;
        }
    }

    /**
     * Applies the gimbal battery icon rules to the phone's own battery broadcasts, with the same
     * thresholds and both orientation image views.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        /**
         * Set when power is connected and cleared when it is disconnected; while it is set,
         * battery-changed broadcasts are ignored so the charging icon stays.
         */
        private boolean isCharging = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts may arrive when there is no view, and then the image views cannot be
            // updated.
            if (getView() == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_POWER_CONNECTED:
                    isCharging = true;
                    ivPowerPortrait.setImageResource(R.mipmap.icon_battery);
                    ivPowerLand.setImageResource(R.mipmap.icon_battery);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    // Clearing the flag does not change the icon; the next battery-changed
                    // broadcast replaces it.
                    isCharging = false;
                    break;

                case Intent.ACTION_BATTERY_CHANGED:
                    if (isCharging)
                        break;
                    // Converts the raw level to a percentage of scale with integer division; for
                    // example, level 45 of scale 50 gives 90, which falls into the icon_battery_90
                    // bucket.
                    int level = intent.getExtras().getInt("level") * 100 / intent.getExtras().getInt("scale");
                    if (level > 90) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_100);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_100);
                    } else if (level > 80) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_90);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_90);
                    } else if (level > 70) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_80);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_80);
                    } else if (level > 60) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_70);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_70);
                    } else if (level > 50) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_60);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_60);
                    } else if (level > 40) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_50);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_50);
                    } else if (level > 30) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_40);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_40);
                    } else if (level > 20) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_30);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_30);
                    } else if (level > 10) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_20);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_20);
                    } else if (level > 3) {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_10);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_10);
                    } else {
                        ivPowerPortrait.setImageResource(R.mipmap.icon_battery_3);
                        ivPowerLand.setImageResource(R.mipmap.icon_battery_3);
                    }
                    break;
            }
        }
    }
}
