package com.alnovel.android.smoothcam.vlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.android.smoothcam.standin.GimbalStandIn;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.time.Duration;

/** Vlog mode from the camera screen (Inception, surround): record, music mixed, preview, save, reshoot, stops. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VlogInceptionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GimbalStandIn gimbal;
    private CameraActivity activity;
    private ActivityController<CameraActivity> controller;

    @Before
    public void setUp() throws InterruptedException {
        TextureMovieEncoder.default_path = tmp.getRoot().getPath();
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        GimbalStandIn.setUpAdapter();
        gimbal = new GimbalStandIn("AA:BB:CC:DD:EE:01", "JCROBOT-S7").advertise();
        // the model tag, as the camera screen's device list stores it from the scan
        CameraConstants.BLEDeviceManufactureMap.put(gimbal.address, CameraConstants.MANUFACTURE_TAG_S7PRO + "S7PR");
        DeviceManageService service = Robolectric.setupService(DeviceManageService.class);
        service.disconnectBleDevice(); // a link an earlier test left
        for (int i = 0; i < 30 && DeviceManageService.isConnected(); i++) run(100);
        service.connectBLEDevice(gimbal.address);
        for (int i = 0; i < 50 && !DeviceManageService.isConnected(); i++) run(100);
        assertTrue(DeviceManageService.isConnected());
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        run(1000);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) controller.pause().stop().destroy();  // off the EventBus for later tests
        gimbal.disconnect();
        for (int i = 0; i < 50 && DeviceManageService.isConnected(); i++) run(100);
        HeartBeatConnection.getInstance().finish();
    }

    /** Frames at 30 a second while real time passes (recorder, ffmpeg, the gimbal's thread). */
    private void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 33) {
            CameraStandIn.feedFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(33);
        }
    }

    /** The view in the vlog screen (the camera screen has views of the same ids) or else the camera screen. */
    private View view(int id) {
        View v = fragment() == null ? null : fragment().requireView().findViewById(id);
        return v != null ? v : activity.findViewById(id);
    }

    private void press(int id) throws InterruptedException {
        view(id).performClick();
        run(600);
    }

    private void item(int list, int position) throws InterruptedException {
        RecyclerView rv = activity.findViewById(list);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        run(600);
    }

    private boolean shown(int id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    private void until(int id, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !shown(id); t += 300) run(300);
    }

    private PhotographyFragment fragment() {
        return (PhotographyFragment) activity.getSupportFragmentManager().findFragmentByTag(CameraActivity.FRAGMENT_TAG_PHOTOGRAPHY);
    }

    /** Camera screen, mode button, vlog; the grid's template N, then start on the carousel. */
    private void startMode(int template) throws InterruptedException {
        if (fragment() == null) {
            press(R.id.rl_camera_mode);
            item(R.id.rv_mode, 2);
            run(1500);
            // the grid plays its previews: one template's video shows
            assertTrue(shown(R.id.textureView));
            item(R.id.rv_preview_list_portrait, template);
            run(1000);
        }
        press(R.id.tv_start_shooting);
    }

    private File[] media() {
        return tmp.getRoot().listFiles((d, n) -> n.endsWith(".mp4"));
    }

    /** Length (s) and whether it has sound, from ffprobe. */
    private static String probe(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                "-of", "csv=p=0", f.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out.replace('\n', ' ');
    }

    @Test
    public void inceptionRollsRecordsMixesMusicAndSaves() throws Exception {
        startMode(0);
        until(R.id.tv_count_down, 5000);
        assertTrue(shown(R.id.tv_count_down));
        assertEquals(1, gimbal.appWorkMode);
        until(R.id.timeView, 8000);
        run(3000);
        assertEquals(45f, gimbal.roll, 0.1f); // rolling while it records
        until(R.id.tv_save_video, 60000);
        File[] files = media();
        assertEquals(1, files.length); // the mixed take; the unmixed one is gone
        String info = probe(files[0]);
        assertTrue(info, info.contains("audio"));
        float length = Float.parseFloat(info.replaceAll(".*?([0-9.]+)$", "$1"));
        assertTrue(info, length > 9 && length < 14);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getData() != null && files[0].getPath().equals(i.getData().getPath())));

        press(R.id.tv_save_video);
        assertTrue(shown(R.id.tv_start_shooting));
        assertTrue(files[0].exists());
        run(500);
        assertEquals(0, gimbal.appWorkMode); // Inception.reset
    }

    @Test
    public void surroundOrbitsRecordsMixesAndReshoots() throws Exception {
        startMode(4);
        run(4500);
        assertEquals(-60f, gimbal.yaw, 1f); // at the start of the orbit after the countdown
        assertTrue(shown(R.id.iv_shoot));
        press(R.id.iv_shoot);
        run(6000);
        assertTrue(gimbal.yaw > -50f); // turning across
        until(R.id.tv_reshoot_and_delete, 60000);
        assertEquals(60f, gimbal.yaw, 1f);
        assertEquals(1, media().length);
        assertTrue(probe(media()[0]).contains("audio"));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        press(R.id.tv_reshoot_and_delete);
        assertEquals(0, media().length);
        assertTrue(shown(R.id.tv_start_shooting));
    }

    /** The gimbal's button, a dropped link and leaving the screen each stop the take and drop its file. */
    @Test
    public void takesStopOnGimbalButtonDisconnectAndPause() throws Exception {
        File earlier = tmp.newFile("earlier.mp4"); // the last video of the camera screen
        TextureMovieEncoder.path = earlier.getPath();
        startMode(4);                              // surround: recording, then the gimbal's button
        run(4500);
        press(R.id.iv_shoot);
        run(2000);
        gimbal.feed("press photo");
        run(1500);
        assertTrue(shown(R.id.iv_shoot));
        assertTrue(earlier.exists());
        assertEquals(1, media().length);
        press(R.id.iv_return);

        startMode(0);                              // Inception: leaving the screen
        until(R.id.timeView, 10000);
        controller.pause();
        run(1500);
        assertEquals(0, gimbal.appWorkMode);
        controller.resume();
        run(1000);
        assertTrue(shown(R.id.tv_start_shooting));
        assertEquals(1, media().length);

        startMode(0);                              // Inception: the link drops
        until(R.id.timeView, 10000);
        gimbal.disconnect();
        run(2000);
        assertEquals(View.VISIBLE, view(R.id.group_bluetooth_disconnected).getVisibility());
        assertFalse(shown(R.id.timeView) || shown(R.id.tv_count_down));
        assertEquals(1, media().length);
        press(R.id.tv_btn);                        // the dialog's button leaves vlog mode
        assertTrue(fragment() == null && shown(R.id.rl_camera_mode));
    }

    /** A phone whose recorder can't start: after the take's time the screen goes back to the carousel. */
    @Test
    public void failedRecordingReturnsToTheCarousel() throws Exception {
        ShadowCamcorderProfile.reset();
        startMode(0);
        run(25000);
        assertTrue(shown(R.id.tv_start_shooting));
        assertFalse(shown(R.id.loadingView));
    }

    /** The phone's media store, which knows the scanned files of the media folder: a delete by name removes the file. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return new File(TextureMovieEncoder.default_path, args[0]).delete() ? 1 : 0;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
