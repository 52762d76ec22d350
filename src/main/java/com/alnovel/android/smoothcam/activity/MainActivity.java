/*
 * Runs the app's three-tab main screen: a pager holding a device-connection page, a media library
 * page and a personal or settings page, switched only by the bottom indicators. The click handler
 * for each tab retitles the toolbar and posts a ColorEvent, which onSkinOpen turns into status
 * bar, toolbar and bottom bar colors. onCreate starts the device service if it is absent and
 * requests Bluetooth permissions on Android 12 and later. It then builds the views and pager, and
 * registers a receiver that passes system ACL connect and disconnect broadcasts to the device
 * page. The select flag tracks the library's manage mode; this activity posts MediaEvents and also
 * changes the flag when it receives them. A first-use agreement dialog is checked on resume, and
 * two back presses within 1.5 seconds tear down the connections and close the activity.
 */
package com.alnovel.android.smoothcam.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.Device;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.connection.RemoteConnection;
import com.alnovel.android.smoothcam.databinding.ActivityMainBinding;
import com.alnovel.android.smoothcam.event.BackChangeEvent;
import com.alnovel.android.smoothcam.event.ColorEvent;
import com.alnovel.android.smoothcam.event.MediaEvent;
import com.alnovel.android.smoothcam.event.WindowEvent;
import com.alnovel.android.smoothcam.fragment.DeviceConnectFragment;
import com.alnovel.android.smoothcam.fragment.LibraryFragment;
import com.alnovel.android.smoothcam.fragment.MyFragment;
import com.alnovel.android.smoothcam.function.publictool.Style;
import com.alnovel.android.smoothcam.language.SPUtil;
import com.alnovel.android.smoothcam.rxpermissions2.RxPermissions;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.view.ChangeColorIconWithTextView;
import com.alnovel.android.smoothcam.view.NoScrollViewPager;
import com.alnovel.android.smoothcam.view.UserAgreementDialog;
import com.alnovel.android.smoothcam.view.dialog.RequestPermissionDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.sys.StatusBarUtil;
import utils.sys.SysInfoUtil;
import utils.sys.ToastUtil;

@SuppressLint("WrongConstant")
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "MainActivity";
    public static final String SDCardPath = "/storage/emulated/0/Stabilizer/";
    /**
     * Bottom tab indicators in page order: index 0 is the device page, 1 the library and 2 the
     * personal page. onClick selects by these indices, so the order in initView must match
     * mFragmentList.
     */
    private final List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<>();
    private NoScrollViewPager viewPager;
    private Fragment deviceFragment;
    private Fragment libraryFragment;
    private Fragment myFragment;
    /**
     * Pager content in the same order as mTabIndicator; the adapter replaces entries with the
     * fragments the FragmentManager actually attaches.
     */
    private ArrayList<Fragment> mFragmentList;
    private TextView tvTitle;
    private ImageView ivDelete;
    CoordinatorLayout mainContent;
    private Toolbar toolbar;
    private LinearLayout layout;
    private TextView mManger;
    private TextView tvManager;
    /**
     * True while the library is in manage mode. It decides whether the delete icon reappears on
     * returning to tab two. It is cleared by onResume, by the tv_manager toggle and by a
     * MediaEvent whose getDelete() is 5.
     */
    private boolean select;
    private ActivityMainBinding binding;
    /**
     * Kept so a later call can dismiss the dialog already on screen before creating a new one.
     */
    private UserAgreementDialog userAgreementDialog = null;
    private SharedPreferences preference;
    /**
     * Looked up on the first BackChangeEvent and then reused.
     */
    private LinearLayout ua2_iback_shade;

    /**
     * Makes sure the device-management service is running. It quits with a toast when is32 is
     * true. On API 31 (S) and later it requests the runtime permissions for Bluetooth scan,
     * advertise and connect.
     */
    private void creat() {
        if (DeviceManageService.getService() == null) {
            Intent intent = new Intent(this, DeviceManageService.class);
            startService(intent);
        }

        boolean is32 = SysInfoUtil.IsIntelArchitecture();

        // finish() does not return from this method, so the rest of creat and onCreate still run
        // before the activity closes.
        if (is32) {
            ToastUtil.show(this, getString(R.string.support_tip));
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RxPermissions rxPermission = new RxPermissions(this);
            String[] permissions = new String[]{android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_CONNECT};
            // The subscriber gets the Boolean result of the request; false only shows a toast with
            // the request_location_permission string.
            rxPermission.request(permissions).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    if (!aBoolean) {
                        ToastUtil.show(MainActivity.this, R.string.request_location_permission);
                    } else {
                        Log.d("BLUETOOTH", "蓝牙权限已开启");
                    }
                }
            });
        }
    }

    /**
     * Stops the heartbeat and remote connections, then asks the service to drop the BLE device.
     * Any exception there, including a null service, is logged so finish() is still reached.
     */
    private void exit() {
        HeartBeatConnection.getInstance().finish();
        RemoteConnection.getInstance().finish();
        try {
            DeviceManageService deviceManageService = DeviceManageService.getService();
            deviceManageService.disconnectBleDevice();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        finish();
    }

    /**
     * Binds the views, creates the three fragments and the pager, and marks indicator 0 as
     * selected to match the pager's first page.
     */
    private void initView() {
        mManger = binding.tvManager;
        mManger.setTextColor(Style.textColor_Manger);
        this.mainContent = binding.mainContent;
        this.mainContent.setBackgroundColor(Style.main_activity_line_color1);
        tvTitle = binding.tvTitle;
        ivDelete = binding.ivDelete;
        tvManager = binding.tvManager;
        tvTitle.setText(R.string.device_connect);
        mTabIndicator.add(binding.idIndicatorOne);
        mTabIndicator.add(binding.idIndicatorTwo);
        mTabIndicator.add(binding.idIndicatorFour);
        deviceFragment = new DeviceConnectFragment();
        libraryFragment = new LibraryFragment();
        myFragment = new MyFragment();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(deviceFragment);
        mFragmentList.add(libraryFragment);
        mFragmentList.add(myFragment);
        viewPager = findViewById(R.id.view_container);
        viewPager.setNoScroll(true);
        // A limit of 3 with only three pages keeps every page's fragment alive while off screen,
        // so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // Page 0 gets a white title and every other page a near-black one. onClick sets the
            // color again from Style right after its setCurrentItem call.
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    tvTitle.setTextColor(Color.WHITE);
                } else {
                    tvTitle.setTextColor(Color.parseColor("#111111"));
                }

            }
        });
        mTabIndicator.get(0).setIconSelect(true);
        layout =(LinearLayout) findViewById(R.id.home_bottom_hurdle);
        toolbar=findViewById(R.id.toolbar);

        // The ColorEvent posted next passes 0 for both drawable ids, so onSkinOpen applies only
        // the tab-one colors. It reaches onSkinOpen only because onCreate registers with EventBus
        // before calling initView, and onCreate skips that registration in the UA3 style.
        tvTitle.setTextColor(Style.title_text_color_01);
        // 更新皮肤
        EventBus.getDefault().post(new ColorEvent(Style.main_state_background_01,Style.main_mid_background_01,Style.main_bottom_background_01,0,0));
    }

    /**
     * Serves fragments from mFragmentList by position; getCount follows the list size, which is
     * three here.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the manager may hand back a restored fragment instead of getItem's.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Storing the returned instance keeps mFragmentList and deviceFragment pointing at the
            // fragment the pager really shows. The Bluetooth receiver and the agreement dialog
            // cast deviceFragment and call methods on it.
            mFragmentList.set(position, fragment);
            if (position == 0) {
                deviceFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    /**
     * Clears the selected state on every indicator, including the one about to be chosen; callers
     * then select one by index.
     */
    private void resetOtherTabs() {
        for (int i = 0; i < mTabIndicator.size(); i++) {
            mTabIndicator.get(i).setIconSelect(false);
        }
    }

    private long lastBackPress = 0;

    @Override
    public void onBackPressed() {
        // Example: presses at t=0 and t=1000 ms exit, since 1000 is not above 1500. A press at
        // t=2000 after one at t=0 only shows the toast again and restarts the window. With
        // lastBackPress at 0, the first press shows the toast.
        if ((System.currentTimeMillis() - lastBackPress) > 1500) {
            ToastUtil.show(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT);
            lastBackPress = System.currentTimeMillis();
        } else {
            exit();
        }
    }

    /**
     * Handles clicks from the three tab indicators, the manage text and the delete icon, matched
     * by view id; any other id falls through with no effect. Each tab case clears the indicators,
     * selects one, moves the pager, sets the title and color, and posts that tab's ColorEvent. The
     * manage text is shown only on tab two.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.id_indicator_one:
                resetOtherTabs();
                ivDelete.setVisibility(View.INVISIBLE);
                tvManager.setVisibility(View.INVISIBLE);
                mTabIndicator.get(0).setIconSelect(true);
                viewPager.setCurrentItem(0);
                tvTitle.setText(R.string.device_connect);
                // 更新皮肤
                EventBus.getDefault().post(new ColorEvent(Style.main_state_background_01,Style.main_mid_background_01,Style.main_bottom_background_01,Style.main_mid_background_drawable_01,Style.main_bottom_background_drawable_01));
                tvTitle.setTextColor(Style.title_text_color_01);

                if (this.mainContent != null) {
                    mainContent.setBackgroundColor(Style.main_activity_line_color1);
                }
                break;
            case R.id.id_indicator_two:

                // The dialog appears only when write-storage is not granted and no STORAGE flag is
                // saved. Once the user declines, the saved flag lets later clicks skip the dialog
                // and open the tab directly.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && preference.getString("STORAGE", null) == null) {
                    RequestPermissionDialog requestPermissionDialog = new RequestPermissionDialog(this);
                    requestPermissionDialog.setDialogTitleTv(getResources().getString(R.string.request_permission_content_photos));
                    requestPermissionDialog.setRightBtnText(R.string.confirm);
                    requestPermissionDialog.show();
                    requestPermissionDialog.setDialogListener(new RequestPermissionDialog.DialogListener() {
                        @Override
                        public void onClickLeftBtn() {
                            // Declining stores STORAGE as "1", shows a toast and still opens the
                            // library tab.
                            SharedPreferences.Editor editor = preference.edit();
                            editor.putString("STORAGE", "1");
                            editor.apply();
                            ToastUtil.show(MainActivity.this, R.string.request_storage_permission);
                            resetOtherTabs();
                            if (select) {
                                ivDelete.setVisibility(View.VISIBLE);
                            }
                            tvManager.setVisibility(View.VISIBLE);
                            mTabIndicator.get(1).setIconSelect(true);
                            viewPager.setCurrentItem(1);
                            tvTitle.setText(R.string.moments);
                            // 更新皮肤
                            EventBus.getDefault().post(new ColorEvent(Style.main_state_background_02,Style.main_mid_background_02,Style.main_bottom_background_02,Style.main_mid_background_drawable_02,Style.main_bottom_background_drawable_02));
                            tvTitle.setTextColor(Style.title_text_color_02);

                            if (mainContent != null) {
                                mainContent.setBackgroundColor(Style.main_activity_line_color2);
                            }
                        }

                        @Override
                        public void onClickRightBtn() {
                            // Confirming makes the system request. The tab opens only if it is
                            // granted; otherwise a toast is shown and the current tab stays.
                            RxPermissions rxPermission = new RxPermissions(MainActivity.this);
                            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        resetOtherTabs();
                                        if (select) {
                                            ivDelete.setVisibility(View.VISIBLE);
                                        }
                                        tvManager.setVisibility(View.VISIBLE);
                                        mTabIndicator.get(1).setIconSelect(true);
                                        viewPager.setCurrentItem(1);
                                        tvTitle.setText(R.string.moments);
                                        // 更新皮肤
                                        EventBus.getDefault().post(new ColorEvent(Style.main_state_background_02,Style.main_mid_background_02,Style.main_bottom_background_02,Style.main_mid_background_drawable_02,Style.main_bottom_background_drawable_02));
                                        tvTitle.setTextColor(Style.title_text_color_02);

                                        if (mainContent != null) {
                                            mainContent.setBackgroundColor(Style.main_activity_line_color2);
                                        }
                                    } else {
                                        ToastUtil.show(MainActivity.this, R.string.request_storage_permission);
                                    }
                                }
                            });
                        }
                    });
                    // Returning here leaves the tab switch to the dialog callbacks, which repeat
                    // the steps below.
                    return;
                }
                resetOtherTabs();
                // The delete icon comes back only if manage mode was left on. Moving to another
                // tab hides the icon but does not clear select.
                if (select) {
                    ivDelete.setVisibility(View.VISIBLE);
                }
                tvManager.setVisibility(View.VISIBLE);
                mTabIndicator.get(1).setIconSelect(true);
                viewPager.setCurrentItem(1);
                tvTitle.setText(R.string.moments);

                // 更新皮肤
                EventBus.getDefault().post(new ColorEvent(Style.main_state_background_02,Style.main_mid_background_02,Style.main_bottom_background_02,Style.main_mid_background_drawable_02,Style.main_bottom_background_drawable_02));
                tvTitle.setTextColor(Style.title_text_color_02);

                if (this.mainContent != null) {
                    mainContent.setBackgroundColor(Style.main_activity_line_color2);
                }

                break;

            case R.id.id_indicator_four:
                resetOtherTabs();
                ivDelete.setVisibility(View.INVISIBLE);
                tvManager.setVisibility(View.INVISIBLE);
                mTabIndicator.get(2).setIconSelect(true);
                viewPager.setCurrentItem(2);
                // 更新皮肤
                EventBus.getDefault().post(new ColorEvent(Style.main_state_background_03, Style.main_mid_background_03, Style.main_bottom_background_03,Style.main_mid_background_drawable_03,Style.main_bottom_background_drawable_03));
                tvTitle.setTextColor(Style.title_text_color_03);

                if (this.mainContent != null) {
                    mainContent.setBackgroundColor(Style.main_activity_line_color3);
                }

                // The third tab is titled setting in the UA2 style and my_center in every other
                // style.
                if (Style.style == Style.styles.UA2) {
                    tvTitle.setText(R.string.setting);
                } else {
                    tvTitle.setText(R.string.my_center);
                }

                break;


            // Toggles manage mode. Entering shows the delete icon and relabels the text to cancel.
            // Leaving restores the label and icon image and hides the icon. Both directions post a
            // MediaEvent carrying the new state.
            case R.id.tv_manager:
                if (select) {
                    select = false;
                    mManger.setText(R.string.manager);
                    ivDelete.setImageResource(R.drawable.icon_quedingshan);
                    ivDelete.setVisibility(View.INVISIBLE);
                    EventBus.getDefault().post(new MediaEvent(false));
                } else {
                    select = true;
                    mManger.setText(R.string.cancel);
                    ivDelete.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new MediaEvent(true));
                }
                break;
            // Posts MediaEvent(1), a different constructor from the boolean one used for manage
            // mode; the delete itself is left to EventBus subscribers.
            case R.id.iv_delete:
                EventBus.getDefault().post(new MediaEvent(1));
                break;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        if(Style.style!=Style.styles.UA6) {
            StatusBarUtil.StatusBarLightMode(this, true);
        }
        if (Style.style != Style.styles.UA3) {
            // Skipped in UA3, so in that style onSkinOpen, onManagerOpen and onStatschange are not
            // registered for this activity.
            EventBus.getDefault().register(this);
        }
        // DataBindingUtil.setContentView inflates the layout and returns the binding that initView
        // reads; setMain hands the layout this activity as its variable.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setMain(this);

        creat();
        initView();

        if (Style.style == Style.styles.NORMAL) {
            userAgreementDialog();
        }

        //注册连接蓝牙监听广播
        IntentFilter intentFilter = new IntentFilter();
        // The receiver has cases only for ACL connect and disconnect; bond-state broadcasts reach
        // it but change nothing.
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Read by the library-tab case in onClick to see whether the storage prompt was already
        // declined.
        preference = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Reacts to the code from getDelete(), running on the posting thread. 13 and 17 swap the
     * delete icon image, and 6 shows the delete icon. 5 leaves manage mode the way the tv_manager
     * toggle does, but posts nothing. Other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onManagerOpen(MediaEvent m) {
        if (m.getDelete() == 13) {
            ivDelete.setImageResource(R.drawable.icon_quedingshan_selelcted);
        } else if (m.getDelete() == 5) {
            ivDelete.setImageResource(R.drawable.icon_quedingshan);
            mManger.setText(R.string.manager);
            ivDelete.setVisibility(View.INVISIBLE);
            select = false;
        } else if (m.getDelete() == 6) {
            ivDelete.setVisibility(View.VISIBLE);
        } else if(m.getDelete() == 17) {
            ivDelete.setImageResource(R.drawable.icon_quedingshan);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets manage mode to off and posts MediaEvent(false) so the library
        // matches, then checks the first-use agreement again.
        select = false;
        mManger.setText(R.string.manager);
        ivDelete.setImageResource(R.drawable.icon_quedingshan);
        ivDelete.setVisibility(View.INVISIBLE);
        EventBus.getDefault().post(new MediaEvent(false));
        this.userAgreementDialog();
    }


    /**
     * 更新皮肤
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSkinOpen(ColorEvent c) {
        // setStatusBarColor needs API 21. A zero field leaves that bar unchanged. When an event
        // carries both a color and a drawable for one bar, the drawable is applied last and
        // replaces the color.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(c.getTop());
        }
        if(c.getMid() != 0) {
            toolbar.setBackgroundColor(c.getMid());
        }
        if(c.getBot() != 0) {
            layout.setBackgroundColor(c.getBot());
        }
        if(c.getDrawable_mid() != 0) {
            toolbar.setBackgroundResource(c.getDrawable_mid());
        }
        if(c.getDrawable_bot() != 0) {
            layout.setBackgroundResource(c.getDrawable_bot());
        }
    }

    /**
     * ua2改变status_bar颜色监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatschange(BackChangeEvent c) {
        // Type 1 shows the shade and sets a fixed status bar color; type 2 hides it and restores
        // tab one's status color; other types do nothing. Below API 21 only the visibility
        // changes. ThreadMode.MAIN delivers on the main thread, where these view changes are
        // allowed.
        int sdkInt = Build.VERSION.SDK_INT;
        if (ua2_iback_shade == null) {
            ua2_iback_shade = (LinearLayout) findViewById(R.id.ua2_back_shade);
        }
        if (c.getType() == 1) {
            ua2_iback_shade.setVisibility(View.VISIBLE);
            if (sdkInt < 21) {
                return;
            }
            getWindow().setStatusBarColor(Color.parseColor("#654901"));
        } else if (c.getType() == 2) {
            ua2_iback_shade.setVisibility(View.GONE);
            if (sdkInt < 21) {
                return;
            }
            getWindow().setStatusBarColor(Style.main_state_background_01);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes each focus change to EventBus subscribers as a WindowEvent.
        EventBus.getDefault().post(new WindowEvent(hasFocus));
    }


    /**
     * On an ACL connect it records the device through Device.setBluetoothDevice and hands it to
     * the device page. A disconnect is passed to that page as well. deviceFragment is the instance
     * the adapter recorded, so the calls reach the attached fragment.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "intent.getAction() = " + intent.getAction());
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String action = intent.getAction();
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                            Device.setBluetoothDevice(device);
                            ((DeviceConnectFragment) deviceFragment).connectedBleInSystem(device);
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                            ((DeviceConnectFragment) deviceFragment).disConnectedBroacast();
                        break;
                }

        }
    };

    /**
     * 展示用户协议弹窗
     */
    public boolean userAgreementDialog() {
        // Returns true when the dialog was shown and false when SPUtil reports the app was used
        // before. Its right button asks the device page to request location permission.
        if (SPUtil.getInstance(this).isFirstUseApp()) {
            // Dismissing any earlier dialog first means repeated calls, such as from onCreate and
            // then onResume in the NORMAL style, leave only one dialog on screen.
            if (userAgreementDialog != null) {
                userAgreementDialog.dismiss();
            }
            userAgreementDialog = new UserAgreementDialog(this);
            userAgreementDialog.setOnClickListener(new UserAgreementDialog.OnClickListener() {
                @Override
                public void onRightClick() {
                    ((DeviceConnectFragment) deviceFragment).requestLocationPermission();
                }
            });
            userAgreementDialog.show();
            return true;
        } else {
            return false;
        }
    }
}
