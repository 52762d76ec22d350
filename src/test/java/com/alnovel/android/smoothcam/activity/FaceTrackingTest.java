package com.alnovel.android.smoothcam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.alnovel.android.smoothcam.view.TrackingView;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Face tracking finds the camera's face, frames it, and the gimbal gets tracking moves toward it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FaceTrackingTest {
    private GimbalStandIn gimbal;
    private CameraActivity activity;
    private ActivityController<CameraActivity> controller;
    private ServiceController<DeviceManageService> service;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
        if (gimbal != null) gimbal.shutdown();
        HeartBeatConnection.getInstance().finish();
    }

    /** Real time passes with the looper, with camera frames at 30 a second or none. */
    private void run(long ms, boolean frames) throws InterruptedException {
        for (long t = 0; t < ms; t += 33) {
            if (frames) CameraStandIn.feedFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(33);
        }
    }

    private void press(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        run(600, true);
    }

    /** {pitch, yaw} of each tracking move the gimbal got. */
    private List<int[]> moves() {
        List<int[]> moves = new ArrayList<>();
        for (CommProtocol.cmdFrame f : gimbal.received) {
            if (f.cmd_id == CommProtocolCmd.CMD_CUSTOM_CONTROL && f.body[6] == CommProtocolCmd.CONTROL_MODE_TRACKING) {
                moves.add(new int[]{(short) ((f.body[2] & 0xff) | f.body[3] << 8), (short) ((f.body[4] & 0xff) | f.body[5] << 8)});
            }
        }
        return moves;
    }

    private int field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    @Test
    public void faceIsFramedAndFollowedUntilLostOrClosed() throws Exception {
        com.ixnono.magicfilter.encoder.video.TextureMovieEncoder.default_path = RuntimeEnvironment.getApplication().getExternalCacheDir().getPath();
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        CameraStandIn.person = true;   // someone in front of the camera
        GimbalStandIn.setUpAdapter();
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        service = Robolectric.buildService(DeviceManageService.class).create();
        DeviceManageService.getService().connectBLEDevice(gimbal.device().getAddress());
        run(1500, true);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        run(1000, true);
        press(R.id.iv_track);
        if (activity.findViewById(R.id.iv_face).getVisibility() != View.VISIBLE) press(R.id.iv_track); // a first tap may only close the mode panel
        press(R.id.iv_face);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_face_close).getVisibility());
        run(1500, true);

        // Every 100 ms a move toward the face: 0.7 down the frame is +400 on the -1000..1000 scale, across it sways.
        List<int[]> moves = moves();
        assertTrue(moves.size() >= 8);
        int[] last = moves.get(moves.size() - 1);
        float[] face = CameraStandIn.faceCentre(CameraStandIn.currentFrame());
        assertEquals(400, last[0], 60);
        assertEquals(face[0] * 2000 - 1000, last[1], 150);

        // The frame is drawn round the face: the tracker's picture scaled to the preview's width, centred in its container.
        View preview = activity.findViewById(R.id.glsurfaceview_camera);
        ViewGroup container = (ViewGroup) preview.getParent();
        TrackingView frame = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TrackingView) frame = (TrackingView) container.getChildAt(i);
        }
        assertEquals(View.VISIBLE, frame.getVisibility());
        ObjectTrackingManager tracker = ObjectTrackingManager.getManager();
        float scale = (float) preview.getWidth() / tracker.getWidth();
        float x = face[0] * preview.getWidth(), y = (container.getHeight() - tracker.getHeight() * scale) / 2 + face[1] * tracker.getHeight() * scale;
        float margin = 0.05f * preview.getWidth(); // the face sways while a frame is searched
        assertTrue(field(frame, "frameLeft") < x + margin && x - margin < field(frame, "frameRight"));
        assertTrue(field(frame, "frameTop") < y && y < field(frame, "frameBottom"));

        // No face in a picture (the tracker's all-zero box): the frame goes and the gimbal is told to stop following.
        run(500, false);
        activity.available(new ObjectTracking.TrackingRect(0, 0, 0, 0), ObjectTrackingManager.ID_FACE);
        run(500, false);
        assertEquals(View.GONE, frame.getVisibility());
        assertArrayEquals(new int[]{0, 0}, moves().get(moves().size() - 1));

        // Closing face tracking stops the moves, though frames go on.
        press(R.id.iv_face_close);
        int count = moves().size();
        run(1000, true);
        assertTrue(moves().size() <= count + 2);
    }
}
