package com.alnovel.android.smoothcam.activity;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jaygoo.widget.RangeSeekBar;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.anim.ToastAnim;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.event.FlashEvent;
import com.alnovel.android.smoothcam.event.StitchEvent;
import com.alnovel.android.smoothcam.fragment.camera.Camera2VideoFragment;
import com.alnovel.android.smoothcam.thread.Mobile_Time_Lapse_Photography;
import com.alnovel.android.smoothcam.util.RxTimerUtil;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.event.SavePicture;
import com.ixnono.magicfilter.event.ZoomEvent;
import com.ixnono.magicfilter.widget.MagicCameraView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍摄界面
 */

@SuppressLint("WrongConstant")
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {

    /**
     * 0 off, 1 on, 2 auto, 3 torch, as handled in setFlashMode.
     */
    public static int flashMode = 0;
    public static int mode = 1;
    public static int cameraMode = 0;
    public static volatile boolean isSlowMotion = false;

    private boolean loaded;

    private static Context context;


    private boolean isNotAllowRotation = false;

    private List<View> rotationViews = new ArrayList<>();

    private ImageView ivFlash;

    private boolean trackingStart;
    private boolean stopTracking = true;

    public MagicCameraView cameraView;
    public SeparationAPI separationAPI;

    private TextView tvToast;

    private ImageView ivPicTake;
    private ImageView ivBatteryPhone;
    private ImageView ivShutter;

    private boolean getPicture = true;
    private float height;

    private RelativeLayout rlShot;

    private RangeSeekBar sbZoom;
    private RelativeLayout rlZoom;

    private boolean inActivity;
    private Handler mHandler;

    public int currentAngle;
    public int portraitUpsideDown;
    private double savedAngle;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZoom(ZoomEvent event) {
        rlZoom.setVisibility(View.VISIBLE);

        Log.i("CameraActivity", "onZoom: " + event.getCurrentZoom() + "??" + event.getMaxZoom());
        // The value is set before the range is widened to the new maximum zoom.
        sbZoom.setValue(event.getCurrentZoom(), event.getMaxZoom());
        sbZoom.setRange(0, event.getMaxZoom());
        RxTimerUtil.timer(2000, 4);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void savePicture(SavePicture event) {

        // Subscribed on the posting thread, so view work is moved to the UI thread here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getType()) {
                    // Type 1 blocks further captures; type 2 allows them again and swaps the
                    // shutter and preview images in 80 ms.
                    case 1:
                        getPicture = false;
                        break;
                    case 2:
                        getPicture = true;
                        ObjectAnimator objAnimOn = ObjectAnimator.ofFloat(ivPicTake, "alpha", 0.0f, 1f);
                        objAnimOn.setDuration(80);
                        objAnimOn.start();

                        ObjectAnimator objAnimOff = ObjectAnimator.ofFloat(ivShutter, "alpha", 1.0f, 0f);
                        objAnimOff.setDuration(80);
                        objAnimOff.start();
                        // In mode 1 with cameraMode 1 each finished shot continues the panorama.
                        if (CameraActivity.mode == 1) {
                            switch (CameraActivity.cameraMode) {
                                case 0:

                                    break;
                                case 1:
                                    takePano();
                                    break;
                            }
                        }


                        break;
                }

            }
        });
    }

    public @interface Visibility {
    }

    public void restoration() {
        new Mobile_Time_Lapse_Photography(null, hand).start();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showStitchPic(StitchEvent stitchEvent) {
        // Only a failed stitch is handled here.
        if (!stitchEvent.isStitch()) {
            showPanoFailedDialog(1);
        }
    }

    public void showText(String txt) {
        // Null or empty text is ignored; the toast runs on the UI thread so this can be called
        // from any thread.
        if (txt != null && !txt.equals("")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastAnim.toastAnimate(tvToast, txt);
                }
            });
        }
    }


    public void setPreviewNoTouch(boolean b) {
        cameraView.setNoTouch(b);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setFlashMode(FlashEvent fe) {
        // Any value is stored, but only 0..3 change the icon; in slow motion the mode is also sent
        // to the video fragment.
        flashMode = fe.getFlashMode();
        switch (fe.getFlashMode()) {
            case 0:
                ivFlash.setImageResource(R.drawable.icon_flash_shut);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashOff();
                }


                break;
            case 1:
                ivFlash.setImageResource(R.drawable.icon_flash_open);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashOn();
                }

                break;
            case 2:
                ivFlash.setImageResource(R.drawable.icon_flash_auto);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashAuto();
                }

                break;
            case 3:
                ivFlash.setImageResource(R.drawable.icon_flash_often);

                if (isSlowMotion) {
                    Camera2VideoFragment.newInstance().flashTorch();
                }

                break;
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        private boolean isCharging = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED:
                    // While on power the charge icon stays, and level updates are ignored until
                    // ACTION_POWER_DISCONNECTED; the level icon returns with the next
                    // ACTION_BATTERY_CHANGED.
                    if (!isCharging) {
                        // Scales to a percentage: level 45 of scale 50 gives 90, shown as the full
                        // icon.
                        int level = intent.getExtras().getInt("level") * 100 / intent.getExtras().getInt("scale");
                        if (level > 80) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_100);
                        } else if (level > 60) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_80);
                        } else if (level > 40) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_60);
                        } else if (level > 20) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_40);
                        } else if (level > 5) {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_20);
                        } else {
                            ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_0);
                        }
                    }
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    isCharging = true;
                    ivBatteryPhone.setImageResource(R.drawable.icon_phone_battery_charge);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    isCharging = false;
                    break;
            }

        }
    }

    private class ZoomTimerTask extends TimerTask {
        @Override
        public void run() {
            // Moves zoom_timer_val toward zoom_timer_val_original by at most zoom_timer_interval
            // per tick: from 10 toward 17 it becomes 12.
            double add = zoom_timer_val_original - zoom_timer_val;
            Log.d("CameraActivity", "timer_test, timer_task, add = " + add + " zoom_timer_val = " + zoom_timer_val + " zoom_timer_val_original = " + zoom_timer_val_original);
            if (add > zoom_timer_interval) {
                add = zoom_timer_interval;
            } else if (add < -zoom_timer_interval) {
                add = -zoom_timer_interval;
            } else {
                zoom_timer.cancel();
                zoom_timer = null;
            }
            zoom_timer_val += add;
            // Kept within 0..299; the cast happens before the division, so 299 gives zoom 99.
            if (zoom_timer_val < 0) {
                zoom_timer_val = 0;
            } else if (zoom_timer_val > 299) {
                zoom_timer_val = 299;
            }
            try {
                separationAPI.setZoom((int) zoom_timer_val / 3);
            } catch (Exception e) {
                Log.e("CameraActivity", e.toString());
            }
        }
    }

    public class OrientationDetector extends OrientationEventListener {

        public OrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // Readings between the bands leave currentAngle unchanged, so only 0 and 90 are ever
            // set and small wobbles do not flip it.
            if (orientation > 330 || orientation <= 30) {
                currentAngle = 0;
            } else if (orientation > 240 && orientation <= 300) {
                currentAngle = 90;
            }

            if (orientation >= 160 && orientation <= 210) {
                portraitUpsideDown = 270;
            } else if (orientation >= 60 && orientation <= 110) {
                portraitUpsideDown = 180;
            } else {
                portraitUpsideDown = 0;
            }

            // The tracker receives the angle even when the phone lies flat and the rest of the
            // method is skipped.
            ObjectTrackingManager.getManager().setOrientation(currentAngle);
            if (orientation == -1) {//手机平放时，这个值是-1
                return;
            }
            // Layout rotates only on an actual angle change; an active track is cancelled first.
            if (inActivity && !isNotAllowRotation && (savedAngle != currentAngle)) {
                if (trackingStart) {//取消追踪
                    stopTracking(R.string.cancel_tracking);
                }
                savedAngle = currentAngle;
                if (savedAngle == 0) {
                    rotate0();
                } else {
                    // Before loading finishes, the views are added and rotated after 500 ms.
                    if (!loaded) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    addRotationViews();
                                    rotate90();
                                } catch (Exception e) {

                                }
                            }
                        }, 500);
                    } else {
                        try {
                            // rlShot is used as a marker so the views are not added twice.
                            if (!rotationViews.contains(rlShot)) {
                                addRotationViews();
                            }
                            rotate90();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

    }

    private double zoom_timer_val_original = 0;
    private double zoom_timer_val = 0;
    private Timer zoom_timer = null;
    private double zoom_timer_interval = 2;


    private boolean send_timer_update = false;
    private float send_timer_x;
    private float send_timer_y;
    private int send_timer_period = 100;//ms
    private long send_timer_timstamp = 0;
    private Timer tracking_timer = null;

    public void sendData(ObjectTracking.TrackingRect rect) {
        float x, y;

        // Maps the box centre to a -1000..1000 scale on each axis, 0 being the frame centre: with
        // width 1920, centreX 960 gives 960*2000/1920-1000 = 0 and centreX 0 gives -1000.
        int centerX = rect.x + (rect.width / 2);
        int centerY = rect.y + (rect.hight / 2);
        // An all-zero rect yields (0, 0), the same as a box centred in the frame.
        if (rect.hight == 0 && rect.width == 0 && rect.x == 0 && rect.y == 0) {
            x = 0;
            y = 0;
        } else {
            // A centre left of or above the frame is dropped without sending anything.
            if (centerX < 0 || centerY < 0) {
                Log.d("CameraActivity", "sendData: x=" + rect.x + " y=" + rect.y);
                return;
            }
            int screenX = ObjectTrackingManager.getManager().getWidth();
            int screenY = ObjectTrackingManager.getManager().getHeight();

            int out_x, out_y;
            // At 90 degrees the axes swap: x comes from the frame height and y from the width with
            // its sign flipped.
            if (currentAngle == 90) {
                out_x = ((centerY) * 2000 / screenY - 1000);
                out_y = -((centerX) * 2000 / screenX - 1000);
            } else {

                out_x = ((centerX) * 2000 / screenX - 1000);
                out_y = ((centerY) * 2000 / screenY - 1000);
            }
            Log.d("ttttest", "rect_center_x = " + centerX + " y = " + centerY + "out_x = " + out_x + " y = " + out_y);

            // Both axes are negated for the front camera.
            if (isFront()) {
                out_x = -out_x;
                out_y = -out_y;
            }
            x = out_x;
            y = out_y;
        }

        // Only the newest sample is kept; the timer sends whatever is stored when it ticks.
        send_timer_x = x;
        send_timer_y = y;
        send_timer_update = true;
        send_timer_timstamp = System.currentTimeMillis();

        // The timer is started only when none is running, so repeated calls share one 100 ms send
        // loop.
        if (tracking_timer == null) {
            tracking_timer = new Timer();
            tracking_timer.schedule(new TrackingTimerTask(), 0, send_timer_period);
        }
    }


    private class TrackingTimerTask extends TimerTask {
        @Override
        public void run() {
            // The update flag is cleared on each send; a tick that finds no new sample cancels the
            // timer and nulls it so the next sendData starts a fresh one.
            if (send_timer_update) {
                send_timer_update = false;
                Log.d("CameraActivity", "gimbalTracking: delay = " + (System.currentTimeMillis() - send_timer_timstamp) + " send x= " + send_timer_x + " y = " + send_timer_y);
                DeviceControl.gimbalTracking(send_timer_x, send_timer_y);
            } else {
                if (tracking_timer != null) {
                    tracking_timer.cancel();
                    tracking_timer = null;
                }
            }
        }
    }


}
