/*
 * Remote-control screen that shows the live picture from a connected device and drives it over
 * RemoteConnection. The device address comes from the launching intent's "address" extra and feeds
 * both the status label and a WebView that embeds an image served on port 8080. Buttons send short
 * ASCII commands such as "action1" on new threads. Replies arrive on the main thread as
 * DataServerEvent through EventBus, and they flip the recording state and shot timer. A joystick
 * callback stores scaled axis values, and a background loop turns them into encoded command frames
 * every 100 ms while flag_run stays true.
 */
package com.alnovel.android.smoothcam.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.ModeNewAdapter;
import com.alnovel.android.smoothcam.connection.RemoteConnection;
import com.alnovel.android.smoothcam.event.DataServerEvent;
import com.alnovel.android.smoothcam.protocol.Bangjudge;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.view.RemoteJoystick;

import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.network.NetWorkUtil;
import utils.sys.DensityUtil;
import utils.sys.ScreenUtil;

public class RemoteControlActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = RemoteControlActivity.class.getSimpleName();
    /**
     * Loop condition for the joystick push thread; set true when JoystickTouch is built and false
     * in onPause or finalize, which ends the loop; onResume starts a new loop.
     */
    private volatile boolean flag_run = false;

    private RemoteJoystick viewJoystick;
    private JoystickTouch joystickTouch;
    private TextView tvSocket;
    private Button btExit;
    TextView tvShotTime;
    private ImageView takePicture;
    private ImageView cameraMode;
    private ListView lvCameraMode;
    private boolean choseMode;
    private LinearLayout llCameraMode;
    /**
     * Toggled only by replies for action2, action3 and action4 in onRemoteDataReceive, not by the
     * tap itself; while true, mode changes and camera switching are refused.
     */
    private boolean isRecording;
    private WebView wvShow;
    private Timer timerVideo;
    private ImageView ivCameraSwitch;

    /**
     * Current capture mode 1 to 4, equal to the mode list position plus one; it picks which
     * command a take_picture tap sends.
     */
    private int mode = 1;
    /**
     * Cleared by handleClick for one second so rapid repeat taps are dropped.
     */
    private boolean clickable=true;

    // 发送模式检查
    private void checkmode(int index) {
        // The index is appended as decimal digits, so position 2 gives "action_camera_api_check2";
        // the same text is logged and sent as bytes.
        Log.i("remote_mode_change", String.format(Locale.CHINA, "action_camera_api_check%d", index));
        RemoteConnection.getInstance().serverSend(String.format(Locale.CHINA, "action_camera_api_check%d", index).getBytes());
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits: 3725
     * gives 1, 2 and 5, so "01:02:05". Hours are not wrapped, so 360000 gives "100:00:00".
     */
    final String getStringTime(int cnt) {
        int hour = cnt / 3600;
        int min = cnt % 3600 / 60;
        int second = cnt % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, min, second);
    }

    private void initView() {
        tvSocket = findViewById(R.id.tv_socket);
        // A missing extra is formatted as "null" here and also ends up in the stream URL below.
        tvSocket.setText(String.format("connected to:%s", getIntent().getStringExtra("address")));

        tvShotTime = findViewById(R.id.tv_shot_time);

        viewJoystick = findViewById(R.id.view_joystick);
        // Gives the joystick area a 640:480 shape sized from the screen height: a 1080 px high
        // screen yields 1440 px wide, centered horizontally at full height.
        int layoutWidth = ScreenUtil.getScreenHeight() * 640 / 480;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewJoystick.setLayoutParams(layoutParams);
        // Building JoystickTouch starts its push thread at once.
        viewJoystick.setJoystickEvent(joystickTouch = new JoystickTouch());

        wvShow = findViewById(R.id.wv_show);
        WebSettings settings = wvShow.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Minimal page that centers one image, capped at full height, in a black table-cell box;
        // the image source is the intent's address on port 8080.
        StringBuffer sb = new StringBuffer()
                .append("<html>")
                .append("<head>")
                .append("<meta http-equiv='Content-Type' content='text/html'; charset='UTF-8'>")
                .append("<style type='text/css'>")
                .append(".response-img {max-height: 100%;}")
                .append("#box {width: 100%;height: 100%;display: table;text-align: center;background: #000;}")
                .append("#box span {display: table-cell;vertical-align: middle;}")
                .append("</style>")
                .append("<title>").append("</title>")
                .append("</head>")
                .append("<body style='text-align: center;margin: 0; padding: 0' >")
                .append("<div id='box'>")
                .append("<span>")
                .append("<img src='http://" + getIntent().getStringExtra("address") + ":8080' class='response-img' style='height: 100%'/>")
                .append("</span>")
                .append("</div>")
                .append("</body>")
                .append("</html>");
        // No base URL is given; the only remote resource is the absolute img URL.
        wvShow.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
        wvShow.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                tvSocket.setText(R.string.tip_remote_disconnect);
                btExit.setVisibility(View.VISIBLE);
            }
        });

        ivCameraSwitch = findViewById(R.id.iv_camera_switch);
        ivCameraSwitch.setOnClickListener(this);

        takePicture = findViewById(R.id.take_picture);
        takePicture.setOnClickListener(this);
        cameraMode = findViewById(R.id.camera_mode);
        cameraMode.setOnClickListener(this);
        llCameraMode = findViewById(R.id.rl_camera_mode);
        lvCameraMode = findViewById(R.id.lv_camera_mode);
        // The mode list is 80 dp wide, sits left of the mode panel at the bottom, and is lifted by
        // a fifth of the screen height plus 16 dp; on a 1080 px high screen at density 2 that is
        // 216 + 32 = 248 px.
        RelativeLayout.LayoutParams modeLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(this,80),RelativeLayout.LayoutParams.WRAP_CONTENT);
        modeLayoutParams.addRule(RelativeLayout.LEFT_OF,llCameraMode.getId());
        modeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        modeLayoutParams.bottomMargin = ScreenUtil.getScreenHeight()/5 + DensityUtil.dp2px(this,16);
        lvCameraMode.setLayoutParams(modeLayoutParams);
        lvCameraMode.setAdapter(new ModeNewAdapter(this, 2));
        lvCameraMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode cannot change while recording; the list stays open.
                if (isRecording) {
                    Toast.makeText(RemoteControlActivity.this, R.string.recording_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Positions are zero-based and modes one-based, so tapping the current mode only
                // closes the list and sends nothing.
                if ((position + 1) == mode) {
                    llCameraMode.setVisibility(View.GONE);
                    lvCameraMode.setVisibility(View.GONE);
                    choseMode = false;
                    return;
                }
                // The check command carries the zero-based position; the local mode and icons
                // change right after, without waiting for a reply.
                checkmode(position);
                switch (position) {
                    case 0:
                        mode = 1;
                        takePicture.setImageResource(R.drawable.button_take_photo);
                        cameraMode.setImageResource(R.drawable.icon_xiangji);
                        break;
                    case 1:
                        mode = 2;
                        takePicture.setImageResource(R.drawable.icon_luxiang);
                        cameraMode.setImageResource(R.drawable.icon_shexiang);
                        break;
                    case 2:
                        mode = 3;
                        takePicture.setImageResource(R.drawable.icon_luxiang);
                        cameraMode.setImageResource(R.drawable.icon_yanshipaizhao);
                        break;
                    case 3:
                        mode = 4;
                        takePicture.setImageResource(R.drawable.icon_luxiang);
                        cameraMode.setImageResource(R.drawable.icon_mandongzuo);
                        break;
                }
                llCameraMode.setVisibility(View.GONE);
                lvCameraMode.setVisibility(View.GONE);
                choseMode = false;
            }
        });

        btExit = findViewById(R.id.bt_exit);
        btExit.setOnClickListener(this);
    }


    /**
     * A new Timer is made for each recording because a cancelled java.util.Timer cannot be
     * scheduled again; ShotTimeTask runs at once and then every 1200 ms.
     */
    private void startTime() {
        timerVideo = new Timer();
        tvShotTime.setVisibility(View.VISIBLE);
        ShotTimeTask stt = new ShotTimeTask(RemoteControlActivity.this);
        timerVideo.schedule(stt,
                0,
                1200);
    }

    /**
     * Cancels the running timer and hides the time label 800 ms later, so the last value stays
     * briefly visible. Requires a prior startTime, since timerVideo is null until then.
     */
    private void stopTime() {
        timerVideo.cancel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvShotTime.setVisibility(View.INVISIBLE);
            }
        }, 800);
    }

    /**
     * Locks clickable for 1000 ms; new Handler() binds to the calling thread's Looper, so this is
     * called from the UI thread, as the click handlers do.
     */
    public void handleClick() {
        clickable = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickable = true;
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        Thread thread;
        switch (v.getId()) {
            case R.id.iv_camera_switch:
                // handleClick runs before the recording check, so even a refused tap starts the
                // one-second lock.
                if (!clickable) return;
                handleClick();
                if (isRecording) {
                    Toast.makeText(this, R.string.recording, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The send runs on a new thread so serverSend does not run on the UI thread.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RemoteConnection.getInstance().serverSend("action0".getBytes());
                    }
                });
                thread.start();
                break;
            case R.id.take_picture:
                // Only mode 4 arms the click lock here; modes 1 to 3 send on every tap while
                // clickable is true. Recording state changes only when the device answers through
                // onRemoteDataReceive.
                if (!clickable) return;
                switch (mode) {
                    case 1:
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RemoteConnection.getInstance().serverSend("action1".getBytes());
                            }
                        });
                        thread.start();
                        break;
                    case 2:
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RemoteConnection.getInstance().serverSend("action2".getBytes());
                            }
                        });
                        thread.start();
                        break;
                    case 3:
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RemoteConnection.getInstance().serverSend("action3".getBytes());
                            }
                        });
                        thread.start();
                        break;
                    case 4:
                        handleClick();
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RemoteConnection.getInstance().serverSend("action4".getBytes());
                            }
                        });
                        thread.start();
                        break;
                }
                break;
            case R.id.bt_exit:
                finish();
                break;
            case R.id.camera_mode:
                // Shows or hides the mode panel and list together; choseMode records which way the
                // last toggle went.
                if (choseMode) {
                    llCameraMode.setVisibility(View.GONE);
                    lvCameraMode.setVisibility(View.GONE);
                    choseMode = false;
                } else {
                    llCameraMode.setVisibility(View.VISIBLE);
                    lvCameraMode.setVisibility(View.VISIBLE);
                    choseMode = true;
                }

                break;
            default:
                break;

        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        // Fullscreen is applied only when Bangjudge.isbang returns false.
        if(!Bangjudge.isbang(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_remote_control);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the stream WebView before unregistering from EventBus.
        wvShow.destroy();
        if (timerVideo != null) timerVideo.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the joystick push loop after its current 100 ms sleep.
        flag_run = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteDataReceive(DataServerEvent event) {
        String command = new String(event.getData());
        ObjectAnimator objectAnimator;
        switch (command) {
            case "action1":
                // Fades the shutter button back in over 80 ms as photo feedback.
                objectAnimator = ObjectAnimator.ofFloat(takePicture, "alpha", 0f, 1f);
                objectAnimator.setDuration(80);
                objectAnimator.start();
                break;
            case "action2":
                if(isRecording) {
                    stopTime();
                } else {
                    Log.i("remote_take_video", "success");
                    startTime();
                }
                isRecording = !isRecording;
                break;
            case "action3":
                Log.i("remote_take_time_lapse", "success");
                if(isRecording) {
                    stopTime();
                } else {
                    startTime();
                }
                isRecording = !isRecording;
                break;
            case "action4":
                if(isRecording) {
                    stopTime();
                } else {
                    startTime();
                }
                isRecording = !isRecording;
                break;
            // Same disconnected state as a WebView load error.
            case "action_exit":
                tvSocket.setText(R.string.tip_remote_disconnect);
                btExit.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause ended the push loop: a new push thread of the same JoystickTouch starts it again.
        if (!flag_run) {
            flag_run = true;
            joystickTouch.pusher = joystickTouch.new pushThread();
            joystickTouch.pusher.start();
        }
    }

    /**
     * Bridges joystick callbacks to a background sender; the three value fields are written by
     * onJoystickChanged and read and cleared by pushThread.
     */
    class JoystickTouch extends RemoteJoystick.JoystickEvent {
        volatile pushThread pusher = null;
        private int joystick_val_x = 0;
        private int joystick_val_y = 0;
        private boolean joystick_val_update = false;

        JoystickTouch() {
            pusher = new pushThread();
            flag_run = true;
            pusher.start();
        }

        @Override
        protected void finalize() throws Throwable {
            // Also stops the push loop if this object is collected.
            flag_run = false;
            super.finalize();
        }

        @Override
        public void onJoystickChanged(int xval, int yval) {
            // Raw axis values are doubled before sending, so (10, -5) becomes (20, -10); the
            // update flag forces at least one send even when both values are zero.
            joystick_val_x = xval * 2;
            joystick_val_y = yval * 2;
            joystick_val_update = true;
        }

        private class pushThread extends Thread {
            @Override
            public void run() {
                // Every 100 ms, when on Wi-Fi and either an update is pending or an axis is
                // non-zero, one frame goes out. A held stick repeats its frame about ten times a
                // second, and releasing to (0, 0) sends exactly one zero frame before sending
                // stops.
                while (flag_run && pusher == this) {
                    if (NetWorkUtil.isWIFI(RemoteControlActivity.this)){
                    if (joystick_val_update || joystick_val_y != 0 || joystick_val_x != 0) {
                        joystick_val_update = false;
                        // The y value is negated and placed before x in the control body.
                        CommProtocolCmd.customControl cus = new CommProtocolCmd.customControl(0,-joystick_val_y,joystick_val_x,1);
                        CommProtocol.cmdFrame data = new CommProtocol.cmdFrame();
                        data.body = cus.getBytes();
                        data.cmd_type = 0;
                        data.cmd_id = 0xc;
                        data.id_receiver = 1;
                        data.id_sender = 0;
                        // The header fields are set before encoding; encode_data turns the whole
                        // frame into the bytes sent.
                        byte[] bytes = CommProtocol.encode_data(data);

                        RemoteConnection.getInstance().serverSend(bytes);
                        Log.d("Joystick_event","x = " + joystick_val_x + "  y = " + joystick_val_y);
                    }}
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        Log.d("Joystick_event", "InterruptedException");
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
