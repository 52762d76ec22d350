/*
 * Runs RemoteControlActivity against a RemoteCameraPeer listening on loopback, with Wi-Fi reported
 * as the active network. Setup starts the peer first and passes its address to the activity in the
 * address extra. Teardown closes the peer, destroys the activity and finishes the RemoteConnection
 * singleton, so no link survives into the next test. The peer answers on its own threads, so each
 * check goes through await(), which alternates main-looper idling with short real sleeps until the
 * peer's recorded state or the screen matches.
 */
package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.connection.RemoteConnection;
import com.alnovel.android.smoothcam.fragment.DeviceListFragment;
import com.alnovel.android.smoothcam.standin.RemoteCameraPeer;
import com.alnovel.android.smoothcam.view.RemoteJoystick;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Wi-Fi remote screen against the remote camera's stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlActivityTest {
    private RemoteCameraPeer peer;
    private ActivityController<RemoteControlActivity> controller;
    private RemoteControlActivity activity;

    @Before
    public void startPeerAndScreen() throws Exception {
        // The property is set before the peer and the screen start, and cleared in stop() so it
        // does not reach other tests.
        System.setProperty("smoothcam.remote.host", InetAddress.getLoopbackAddress().getHostAddress());
        peer = new RemoteCameraPeer();
        // Wi-Fi must be active before the screen starts; the second test turns it off to show that
        // frames stop.
        wifi(true);
        controller = Robolectric.buildActivity(RemoteControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteControlActivity.class).putExtra("address", peer.address())).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Closes the peer first, then destroys the activity, then finishes the process-wide
        // RemoteConnection, so nothing stays connected for the next test.
        peer.close();
        controller.pause().stop().destroy();
        RemoteConnection.getInstance().finish();
        System.clearProperty("smoothcam.remote.host");
    }

    @Test
    public void remoteScreenDrivesTheCamera() throws Exception {
        assertEquals("connected to:" + peer.address(), ((TextView) activity.findViewById(R.id.tv_socket)).getText().toString());
        // The WebView is loaded with HTML data rather than a URL; the img src inside it is then
        // fetched over real HTTP from the peer.
        String page = shadowOf((WebView) activity.findViewById(R.id.wv_show)).getLastLoadDataWithBaseURL().data;
        Matcher img = Pattern.compile("<img src='([^']+)'").matcher(page);
        assertTrue(img.find());
        HttpURLConnection picture = (HttpURLConnection) new URL(img.group(1)).openConnection();
        assertEquals("image/png", picture.getContentType());
        // The peer serves a PNG 64 pixels wide.
        assertEquals(64, BitmapFactory.decodeStream(picture.getInputStream()).getWidth());

        activity.findViewById(R.id.iv_camera_switch).performClick();
        await(() -> peer.frontCamera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // the switch's click lock

        ListView modes = activity.findViewById(R.id.lv_camera_mode);
        // The peer's mode is the list position plus one, so these picks give modes 4, 3, 1 and 2;
        // each opening shows the list and each pick hides it again.
        for (int position : new int[]{3, 2, 0, 1}) {                        // moving time-lapse, time-lapse, photo, video
            activity.findViewById(R.id.camera_mode).performClick();
            assertEquals(View.VISIBLE, modes.getVisibility());
            modes.performItemClick(null, position, position);
            assertEquals(View.GONE, modes.getVisibility());
            await(() -> peer.mode == position + 1);
        }
        // Video, the last pick, leaves the shutter button showing.
        assertTrue(activity.findViewById(R.id.take_picture).isShown());

        TextView shotTime = activity.findViewById(R.id.tv_shot_time);
        activity.findViewById(R.id.take_picture).performClick();            // video: start
        // Waits until the peer is recording and the timer reads one second.
        await(() -> peer.recording && "00:00:01".contentEquals(shotTime.getText()));
        assertEquals(View.VISIBLE, shotTime.getVisibility());
        activity.findViewById(R.id.camera_mode).performClick();
        modes.performItemClick(null, 0, 0);                                 // refused while recording
        assertEquals(activity.getString(R.string.recording_tip), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.take_picture).performClick();            // stop
        await(() -> !peer.recording);
        // Lets the delayed hide of the timer run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.INVISIBLE, shotTime.getVisibility());
        // Commands are listed in send order: the switch first, then one check per pick carrying
        // its list position in the same 3, 2, 0, 1 order, then one entry each for start and stop;
        // the refused pick adds nothing.
        assertEquals("[action0, action_camera_api_check3, action_camera_api_check2, action_camera_api_check0, "
                + "action_camera_api_check1, action2, action2]", peer.commands.toString());

        controller.pause().resume();                                        // the joystick still works after a pause
        View stick = activity.findViewById(R.id.view_joystick);
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp; the move is 40 pixels right of the press, so yaw
        // becomes 80 after doubling and pitch stays 0.
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 100, 0));
        await(() -> peer.yaw == 80 && peer.pitch == 0 && peer.controlMode == 1);

        peer.close();                                                       // the camera goes away
        await(() -> activity.getString(R.string.tip_remote_disconnect)
                .contentEquals(((TextView) activity.findViewById(R.id.tv_socket)).getText()));
        View exit = activity.findViewById(R.id.bt_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joystickFrameCarriesDoubledOffsetsYNegatedWhileHeldOnWifi() throws Exception {
        // The private listener field is read by reflection so offsets can be fed straight to
        // onJoystickChanged, with no touch geometry involved.
        Field listener = RemoteJoystick.class.getDeclaredField("listener");
        listener.setAccessible(true);
        RemoteJoystick.JoystickEvent stick = (RemoteJoystick.JoystickEvent) listener.get(activity.findViewById(R.id.view_joystick));

        // (10, -5) gives yaw 10 × 2 = 20, pitch -(-5) × 2 = 10 and roll 0, as asserted below.
        stick.onJoystickChanged(10, -5);
        await(() -> peer.controlFrames > 0);
        assertEquals(0, peer.roll);
        assertEquals(10, peer.pitch);
        assertEquals(20, peer.yaw);
        assertEquals(1, peer.controlMode);
        int held = peer.controlFrames;
        await(() -> peer.controlFrames >= held + 2);                        // a held stick repeats its frame

        stick.onJoystickChanged(0, 0);
        await(() -> peer.yaw == 0 && peer.pitch == 0);
        int released = peer.controlFrames;
        // 400 ms of real time would hold several repeats if frames were still being sent.
        Thread.sleep(400);
        assertEquals(released, peer.controlFrames);                         // one zero frame, then nothing

        // With no active network, moving the stick sends no frames.
        wifi(false);
        stick.onJoystickChanged(7, 7);
        Thread.sleep(400);
        assertEquals(released, peer.controlFrames);                         // nothing off Wi-Fi
    }

    @Test
    public void cameraDeviceListFindsTheRemoteCameraAndOpensItsScreen() throws Exception {
        new DeviceListFragment().getDialog(0, activity.getSupportFragmentManager(), null);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(peer.address(), next.getStringExtra("address"));
        assertEquals("connection", peer.commands.get(0));
    }

    /**
     * Reports a connected Wi-Fi network as active, or no active network at all when off.
     */
    private static void wifi(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Gives up after 1000 rounds, about ten seconds of real time; the final idle and assertion
     * make a timeout fail the test rather than hang it. idle() runs only main-thread work already
     * due, while the sleep gives the peer's threads time.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
