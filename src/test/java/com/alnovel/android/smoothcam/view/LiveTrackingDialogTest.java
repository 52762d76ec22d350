/*
 * Drives the live face tracking panel end to end. setUp installs the camera and gimbal objects,
 * connects the gimbal through DeviceManageService, opens CameraActivity and taps through the
 * gimbal settings list until the panel shows. Tests tap its views, answer the activities it starts
 * for a result through the shadow activity, and run the started RecordService by hand with
 * runService. The main looper is paused, so each step is followed by idle to run the work it
 * posted.
 */
package com.alnovel.android.smoothcam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.activity.LiveTrackingHelpActivity;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.alnovel.android.smoothcam.standin.ScreenCaptureStandIn;
import com.alnovel.android.smoothcam.util.BackgroundFaceDetect;
import com.alnovel.objecttracking.ObjectTrackingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The live tracking panel of the camera screen, its background service, help screen and streaming apps. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveTrackingDialogTest {
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private LiveTrackingDialog dialog;
    private GimbalStandIn gimbal;
    private ServiceController<DeviceManageService> service;
    /**
     * Created on the first runService call and reused, so "start" and "stop" reach the same
     * instance.
     */
    private ServiceController<BackgroundFaceDetect.RecordService> record;

    @Before
    public void setUp() throws InterruptedException {
        // Points the encoder's static default_path at the application's external cache directory
        // before the activity is built.
        com.ixnono.magicfilter.encoder.video.TextureMovieEncoder.default_path = RuntimeEnvironment.getApplication().getExternalCacheDir().getPath();
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        GimbalStandIn.setUpAdapter();  // the gimbal panel needs the gimbal
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        service = Robolectric.buildService(DeviceManageService.class).create();
        // Connecting finishes on other threads; the loop waits at most 100 rounds of 30 ms real
        // time plus 100 ms of looper time, and goes on without asserting if it never connects.
        DeviceManageService.getService().connectBLEDevice(gimbal.device().getAddress());
        for (int i = 0; i < 100 && !DeviceManageService.isConnected(); i++) {
            Thread.sleep(30);
            idle(100);
        }
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        idle(1000);
        press(R.id.ll_gimbal_setting);
        // This local gimbal RecyclerView hides the field of the same name, but only inside setUp.
        RecyclerView gimbal = activity.findViewById(R.id.rv_gimbal);
        idle(500);
        if (gimbal.findViewHolderForAdapterPosition(0) == null) press(R.id.ll_gimbal_setting); // a first tap may only close the camera panel
        idle(500);
        // findViewHolderForAdapterPosition returns null while item 0 is not bound, which would
        // make this line throw.
        gimbal.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick(); // live face tracking
        idle(300);
        // The panel is found in the activity's own view tree, not in a separate window.
        dialog = activity.findViewById(R.id.live_tracking_dialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        service.destroy();
        gimbal.shutdown();
        HeartBeatConnection.getInstance().finish();
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap at a person's pace (the camera screen drops taps within 500 ms of the last). */
    private void press(int id) throws InterruptedException {
        // The sleep is real time. After it, the id is looked up inside the panel once setUp has
        // found it, and in the whole window before that.
        Thread.sleep(500);
        (dialog != null ? dialog : activity.getWindow().getDecorView()).findViewById(id).performClick();
        idle(300);
    }

    private CharSequence text(int id) {
        // tv_toast sits in the window, outside the panel, so it is read from the decor view; every
        // other id is read inside the panel.
        return ((TextView) (id == R.id.tv_toast ? activity.getWindow().getDecorView() : dialog).findViewById(id)).getText();
    }

    /** Runs the service the app started (as the system would: one instance, each start handed to it). */
    private BackgroundFaceDetect.RecordService runService(String action) {
        // Started services queue up in the application's shadow. Entries with other actions are
        // taken off and dropped until one matches, and assertNotNull fails with the action name if
        // none does.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !action.equals(started.getAction())) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(action, started);
        if (record == null) record = Robolectric.buildService(BackgroundFaceDetect.RecordService.class, started).create();
        // startCommand(0, 1) hands flags 0 and start id 1 to onStartCommand.
        return record.withIntent(started).startCommand(0, 1).get();
    }

    @Test
    public void switchAsksForTheScreenAndRunsTrackingInItsServiceUntilConfirmedClosed() throws Exception {
        // Notifications off: the switch opens the app's notification settings instead.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        press(R.id.tv_switch);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // and no screen capture asked

        // Notifications on: the system asks for the screen; cancelled, the panel says so and stays off.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        press(R.id.tv_switch);
        // getNextStartedActivityForResult takes the entry off the queue, so each later call sees
        // only newer requests.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BackgroundFaceDetect.REQUEST_CODE, ask.requestCode);
        // receiveResult delivers the cancel to the activity's onActivityResult by matching this
        // request's intent.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        idle(300);
        assertEquals(activity.getString(R.string.cancel_shooting), text(R.id.tv_toast));
        assertEquals(activity.getString(R.string.open_live_face_tracking), text(R.id.tv_switch));

        // Allowed: the panel shows tracking and the service captures the screen in the foreground.
        press(R.id.tv_switch);
        ask = shadowOf(activity).getNextStartedActivityForResult();
        // allow() supplies the result data that goes with RESULT_OK.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, ScreenCaptureStandIn.allow());
        idle(300);
        assertEquals(activity.getString(R.string.close_live_face_tracking), text(R.id.tv_switch));
        // The panel only asked for the service to start; runService runs its "start" command here.
        BackgroundFaceDetect.RecordService service = runService("start");
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(ObjectTrackingManager.isBackGround);   // the camera screen's own tracker rests meanwhile

        // Close: the confirm panel; Cancel keeps tracking, OK stops the service and hides the panel.
        View panel = dialog.findViewById(R.id.tbv);
        dialog.findViewById(R.id.iv_close).performClick();
        idle(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The left button cancels: only the confirm panel hides.
        panel.findViewById(R.id.dialog_left_btn).performClick();
        idle(300);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        dialog.findViewById(R.id.iv_close).performClick();
        idle(300);
        panel.findViewById(R.id.dialog_right_btn).performClick();
        idle(300);
        assertEquals(View.GONE, dialog.getVisibility());
        // Closing queued a "stop" start; running it makes the service stop itself, which
        // isStoppedBySelf checks.
        runService("stop");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(!ObjectTrackingManager.isBackGround);
    }

    @Test
    public void helpOpensItsScreenAndAppIconsStartTheStreamingAppOrSayItIsMissing() throws Exception {
        press(R.id.iv_help);
        // getNextStartedActivity takes the intent off the queue, so the next assertNull sees only
        // what the next icon tap starts.
        assertEquals(LiveTrackingHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        press(R.id.iv_tik_tok);
        // No package for this icon exists in the shadow package manager, so nothing starts and the
        // toast shows instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.app_not_installed), text(R.id.tv_toast));

        // Kuaishou's second package is installed: the first is tried, then that one starts.
        ComponentName nebula = new ComponentName("com.kuaishou.nebula", "com.kuaishou.nebula.MainActivity");
        // The added MAIN and LAUNCHER filter makes the component answer a launcher query, as an
        // installed app's entry activity does.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(nebula);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(nebula, launcher);
        press(R.id.iv_kuai_shou);
        assertEquals("com.kuaishou.nebula", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        press(R.id.iv_others);   // any other app: the home screen
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
