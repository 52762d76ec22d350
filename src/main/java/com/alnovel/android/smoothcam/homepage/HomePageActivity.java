/*
 * Runs the main screen: a bottom bar of three image buttons switches the navigation host between
 * the connect, media and personal-center fragments, and only the last button clicked stays
 * selected. onCreate starts DeviceManageService, loads OpenCV, copies the last known location into
 * StateInformation, then clicks the home button on a later main-thread message. In landscape the
 * screen goes fullscreen and the bottom bar hides only while the home tab is selected and no
 * device is connected; portrait brings both back. Leaving takes two back presses within 1.5 s,
 * after which the connections and the Bluetooth LE device are shut down before the activity
 * finishes.
 */
package com.alnovel.android.smoothcam.homepage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.BaseActivity;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.connection.RemoteConnection;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.tool.StateInformation;

import java.util.ArrayList;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import utils.sys.SysInfoUtil;
import utils.sys.ToastUtil;

/**
 * HomePage
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HomePageActivity";

    /**
     * Buttons whose selected state updateBottomSelected keeps in line with the last click.
     */
    private ArrayList<ImageButton> buttons = new ArrayList<>();
    public static boolean isFirst = true;

    private ImageButton ibHome;
    private ImageButton ibMedia;
    private ImageButton ibPersonalCenter;

    private Group groupBottomBar;

    /**
     * Coarse, low-power criteria with no extra needs, so getBestProvider can accept a provider
     * other than GPS.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精准度  避免gps没有开的话 启动不了定位
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 是否要求速度
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        // 是否要求海拔
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        init();

        ibHome = findViewById(R.id.ib_home);
        ibHome.setOnClickListener(this);
        ibMedia = findViewById(R.id.ib_media);
        ibMedia.setOnClickListener(this);
        ibPersonalCenter = findViewById(R.id.ib_personal);
        ibPersonalCenter.setOnClickListener(this);

        buttons.clear();
        buttons.add(ibHome);
        buttons.add(ibMedia);
        buttons.add(ibPersonalCenter);

        groupBottomBar = findViewById(R.id.group_bottom_bar);

        // Posted rather than called directly, so the home tab is selected and shown after onCreate
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ibHome.performClick();
            }
        });

    }

    /**
     * Success needs no further work; any other status goes to the default BaseLoaderCallback
     * handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case BaseLoaderCallback.SUCCESS:
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    /**
     * 导入OpenCV库
     */
    private void init() {
        startService(new Intent(this, DeviceManageService.class));
        // On Intel architecture a notice is shown and the activity closes instead of loading
        // OpenCV.
        if (SysInfoUtil.IsIntelArchitecture()) {
            ToastUtil.show(this, getString(R.string.support_tip));
            // finish() does not return from init, so return here to skip OpenCV loading and the
            // location update.
            finish();
            return;
        }
        // Tries the bundled OpenCV libraries first and, if they fail, asks the OpenCV manager for
        // version 3.1.0 asynchronously; on success it reports through the same callback.
        boolean init = OpenCVLoader.initDebug();
        if (!init) {
            OpenCVLoader.initAsync("3.1.0", this, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        updateLocation();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape is treated as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape();
        } else {
            portrait();
        }

    }

    /**
     * 竖屏
     */
    private void portrait() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        groupBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * 横屏
     */
    public void landscape() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The bar stays visible while a device is connected or another tab is open.
        if (!DeviceManageService.isConnected() && ibHome.isSelected()) {
            groupBottomBar.setVisibility(View.GONE);
        }
    }

    private long lastBackPress = 0;

    @Override
    public void onBackPressed() {
        // lastBackPress starts at 0, so the first press always shows the hint; a second press 1000
        // ms later exits, while one 2000 ms later shows the hint again and restarts the window.
        if (System.currentTimeMillis() - lastBackPress > 1500) {
            ToastUtil.show(HomePageActivity.this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT);
            lastBackPress = System.currentTimeMillis();
        } else {
            exit();
        }
    }

    private void exit() {


        HeartBeatConnection.getInstance().finish();
        RemoteConnection.getInstance().finish();

        // Any exception from the disconnect is swallowed so that finish() still runs.
        try {
            DeviceManageService.getService().disconnectBleDevice();
        } catch (Exception ignored) {
        }
        finish();
    }


    @Override
    public void onClick(View view) {

        // Selection is updated before navigating, so landscape() below already sees the home
        // button as selected.
        updateBottomSelected(view);

        NavController controller = Navigation.findNavController(this, R.id.nav_host_fragment);
        switch (view.getId()) {
            case R.id.ib_home:
                Configuration configuration = getResources().getConfiguration();
                // Applies the landscape rule again on returning home, since the bar may have
                // stayed visible on another tab.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landscape();
                }
                controller.navigate(R.id.bluetooth_connect_fragment);
                break;
            case R.id.ib_media:
                controller.navigate(R.id.media_fragment);
                break;
            case R.id.ib_personal:
                controller.navigate(R.id.personal_center_fragment);
                break;
            default:
                break;
        }
    }

    private void updateBottomSelected(View v) {
        for (ImageButton button : buttons) {
            // Selects only the button whose id matches the clicked view.
            button.setSelected(v.getId() == button.getId());
        }
    }

    /**
     * Reads the last known location once; nothing is stored if permission is missing, no fix is
     * available, or the lookup throws.
     */
    private void updateLocation() {
        //(一)获取系统提供的位置服务管理器(对象)
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //(二)获取提供位置信息的最佳的提供者
        String locaitonProvider = lm.getBestProvider(getCriteria(), true);

        // 权限确认
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        // On Android 10 and later both checks test fine location; earlier versions also accept
        // coarse location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            Location location = null;
            try {
                // getBestProvider returns null when no enabled provider matches; the
                // IllegalArgumentException that follows is caught and leaves location null.
                location = lm.getLastKnownLocation(locaitonProvider);
            } catch (IllegalArgumentException ignored) {
            }
            if (location == null) {
                return;
            }
            // Kept in static StateInformation fields rather than on the activity.
            StateInformation.Longitude = location.getLongitude();
            StateInformation.Latitude = location.getLatitude();

        }
    }

    /**
     * Lets other code bring the bar back after landscape() hid it.
     */
    public void showBottomBar() {
        groupBottomBar.setVisibility(View.VISIBLE);
    }

}
