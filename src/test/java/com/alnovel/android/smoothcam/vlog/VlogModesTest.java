/*
 * Runs CameraActivity with a paused main looper, switches it to vlog mode by posting a
 * CameraModeEvent, and drives each vlog template through the screen's buttons. run feeds a camera
 * frame and advances the looper in 100 ms steps while also sleeping in real time, so recorder and
 * mixing threads make progress; until repeats run until a condition holds. Recorded files land in
 * a temporary folder set as the encoder's default path. Tests check the file count, length and
 * audio track, and the static flags that the modes toggle on MagicCameraView,
 * ObjectTrackingManager and GlobalVariable.
 */
package com.alnovel.android.smoothcam.vlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.event.CameraModeEvent;
import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;
import com.ixnono.magicfilter.widget.MagicCameraView;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.time.Duration;

/** The vlog modes Hitchcock, fast transition and smart follow, from the camera screen to the saved result. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VlogModesTest {
    /**
     * A fresh folder for each test; setUp points TextureMovieEncoder.default_path at it, so
     * media() lists only this test's output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() {
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        TextureMovieEncoder.default_path = tmp.getRoot().getPath();
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        run(500);
        EventBus.getDefault().post(new CameraModeEvent(2, true)); // the mode list's "vlog"
        // 1500 ms lets the vlog grid appear before a test taps it.
        run(1500);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Two tests set the static isS7pro flag, so it is put back to false after each test.
        CameraConstants.isS7pro = false;
    }

    /** A camera frame each 100 ms of the looper's clock (the recordings play them at 30 a second); real time passes too. */
    private void run(long ms) {
        // Steps are 100 ms: a request of 250 runs three steps (t = 0, 100, 200), that is 300 ms of
        // looper time and 60 ms of real sleep.
        for (long t = 0; t < ms; t += 100) {
            CameraStandIn.feedFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped so that callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs until the condition holds (work on other threads: recorders, ffmpeg), at most 60 s of the clock. */
    private void until(java.util.function.BooleanSupplier done) {
        // Each round is one 100 ms step with 20 ms of real sleep, so a full 600 rounds take about
        // 12 s of real time. The final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) run(100);
        assertTrue(done.getAsBoolean());
    }

    private boolean shown(int id) {
        // Only the view's own flag counts: unlike isShown, a VISIBLE view inside a hidden parent
        // still counts as shown here.
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The vlog screen's view (the camera screen has some of the same ids). */
    private View view(int id) {
        // Looked up under cl_root first; if that id is not there, the whole activity is searched.
        View v = activity.findViewById(R.id.cl_root).findViewById(id);
        return v != null ? v : activity.findViewById(id);
    }

    private void press(int id) {
        view(id).performClick();
        run(300);
    }

    /** Page 1 grid entry n, then its start button on page 2. */
    private void start(int n) {
        RecyclerView grid = (RecyclerView) view(R.id.rv_preview_list_portrait);
        // isShown also checks the parents, so the grid page itself must be on screen.
        assertTrue(grid.isShown());
        // The tests use entry 1 for Hitchcock, 2 for fast transition and 3 for smart follow.
        grid.findViewHolderForAdapterPosition(n).itemView.performClick();
        run(1000);
        press(R.id.tv_start_shooting);
    }

    private static long duration(File video) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(video.getPath());
        // The duration key holds milliseconds as a decimal string.
        return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    private File[] media(String suffix) {
        // listFiles looks only at the folder itself, not at subfolders such as smartFollow.
        return tmp.getRoot().listFiles((d, n) -> n.endsWith(suffix));
    }

    @Test
    public void hitchcockZoomsWhileRecordingAndSavesTheTakeWithItsMusic() {
        start(1);
        press(R.id.iv_minus_duration);            // 10 s -> 5 s, the shortest
        assertTrue(!view(R.id.iv_minus_duration).isEnabled() && "5s".equals(((TextView) view(R.id.tv_duration)).getText().toString()));
        press(R.id.tv_hitchcock_start_shooting);  // level A 1.0 -> level B: the picture's middle 0.7 of it
        until(() -> shown(R.id.hitchcock_progressbar)); // after the count (4 s) it records while the zoom ramps
        // While the zoom ramps, the scale sits strictly between its start and its 0.7 target.
        assertTrue(MagicCameraView.enableHitchcock && MagicCameraView.scaleFact < 0.97f && MagicCameraView.scaleFact > 0.75f);
        // The unmixed take's path, kept to check that it is deleted once the music is mixed in.
        String take = TextureMovieEncoder.path;
        until(() -> shown(R.id.tv_save_video));   // 6 s recorded, then the music is mixed in
        assertEquals(0.7f, MagicCameraView.scaleFact, 0.01f);
        assertTrue(!MagicCameraView.enableHitchcock && !new File(take).exists());
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(media(".mp4")[0].getPath());
        assertEquals("yes", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        // At least 1000 ms shows that the take made it into the saved file.
        assertTrue(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) >= 1000);
        press(R.id.tv_save_video);
        assertTrue(shown(R.id.tv_start_shooting) && shown(R.id.tv_toast) && media(".mp4").length == 1);
    }

    /** Four scenes; a merge that fails (a broken scene) leaves the screen usable, the scene is shot again, the merge saved. */
    @Test
    public void fastTransitionShootsFourScenesAndSavesTheMergedVideo() throws Exception {
        start(2);
        // After each scene the next button shows; the first three taps move on to the next scene,
        // and the fourth next tap is made after the loop.
        for (int scene = 0; scene < 4; scene++) {
            press(R.id.iv_shoot);
            until(() -> shown(R.id.tv_next));
            if (scene < 3) press(R.id.tv_next);
        }
        File[] scenes = media(".mp4");
        assertEquals(4, scenes.length);
        // Sorting Files orders them by path, and the last one by name is overwritten with 100 zero
        // bytes so that the merge fails.
        java.util.Arrays.sort(scenes);
        java.nio.file.Files.write(scenes[3].toPath(), new byte[100]);
        press(R.id.tv_next);                      // "preview": merge
        until(() -> !shown(R.id.loadingView));
        // After the failed merge the loading view is gone, no save button shows, and Return still
        // takes taps.
        assertTrue(!shown(R.id.tv_transition_save) && view(R.id.iv_return).isClickable());
        // bar4 opens the fourth scene's preview, and its reshoot deletes the broken file.
        press(R.id.bar4);                         // its preview, then reshoot
        press(R.id.tv_reshoot);
        assertTrue(!scenes[3].exists() && shown(R.id.iv_shoot));
        press(R.id.iv_shoot);
        until(() -> shown(R.id.tv_next));
        long scenesMs = 0;
        // Summed before the merge, which must reach 90% of it: four 3000 ms scenes give 12000 * 9
        // / 10 = 10800 ms.
        for (File scene : media(".mp4")) scenesMs += duration(scene);
        press(R.id.tv_next);
        until(() -> shown(R.id.tv_transition_save));
        press(R.id.tv_transition_save);
        File[] saved = media(".mp4");
        assertEquals(1, saved.length);            // the scenes go, the merged video stays
        assertTrue(duration(saved[0]) + " of " + scenesMs, duration(saved[0]) >= scenesMs * 9 / 10); // all four scenes
        assertTrue(shown(R.id.tv_start_shooting));
    }

    @Test
    public void smartFollowShootsFivePhotosOfTheFaceAndSavesTheirVideo() {
        CameraConstants.isS7pro = true;
        start(3);
        // Until a face is seen, the toast asks to wait for one.
        assertEquals(activity.getString(R.string.wait_face), ((TextView) view(R.id.tv_toast)).getText().toString());
        CameraStandIn.sway = 0;
        CameraStandIn.person = true;               // someone steps into the picture, and stands still
        for (int photo = 0; photo < 5; photo++) {
            until(() -> shown(R.id.tv_next));
            // Photo 1 is reshot once before moving on, so five next taps still leave five photos.
            if (photo == 1) {
                press(R.id.tv_reshoot);
                until(() -> shown(R.id.tv_next));
            }
            press(R.id.tv_next);
        }
        until(() -> shown(R.id.tv_transition_save));
        // No video exists before saving; the five photos sit in the smartFollow subfolder.
        assertEquals(0, media(".mp4").length);
        File photos = new File(tmp.getRoot(), "smartFollow");
        assertEquals(5, photos.list().length);
        press(R.id.tv_transition_save);
        until(() -> shown(R.id.tv_start_shooting));
        // Saving builds one video from the photos and then empties their folder.
        assertEquals(1, media(".mp4").length);
        assertEquals(0, photos.list().length);    // the photos were only its material
        assertTrue(shown(R.id.tv_start_shooting));
    }

    /** Leaving a mode: a Hitchcock take is dropped once confirmed, the gimbal's button ends smart follow, Return drops the scenes. */
    @Test
    public void leavingAModeDropsItsTake() {
        start(1);
        press(R.id.tv_hitchcock_start_shooting);
        until(() -> shown(R.id.hitchcock_progressbar));
        String take = TextureMovieEncoder.path;
        // Return during a Hitchcock take asks for confirmation first, and the take's file still
        // exists while the dialog shows.
        press(R.id.iv_return);
        assertTrue(shown(R.id.dbd_video_lost) && new File(take).exists());
        // The right button confirms: the take is deleted and the Hitchcock zoom turns off.
        press(R.id.dialog_right_btn);
        assertTrue(!new File(take).exists() && !MagicCameraView.enableHitchcock && shown(R.id.tv_start_shooting));

        CameraConstants.isS7pro = true;
        press(R.id.iv_return);                    // the grid again
        start(3);
        // Starting smart follow turns on the tracker's face tracking.
        assertTrue(ObjectTrackingManager.getManager().enableFaceTracking);
        ((PhotographyFragment) activity.getSupportFragmentManager().findFragmentByTag(CameraActivity.FRAGMENT_TAG_PHOTOGRAPHY))
                .handleDeviceShootPressPush();
        // handleDeviceShootPressPush is called directly in place of the gimbal's shoot button; 300
        // ms then lets the screen return to the carousel.
        run(300);
        assertTrue(!ObjectTrackingManager.getManager().enableFaceTracking && shown(R.id.tv_start_shooting));

        press(R.id.iv_return);
        start(2);
        press(R.id.iv_shoot);
        until(() -> shown(R.id.tv_next));
        assertEquals(1, media(".mp4").length);
        // Return from fast transition drops its recorded scene.
        press(R.id.iv_return);
        assertTrue(media(".mp4").length == 0 && shown(R.id.tv_start_shooting));
    }

    /** Upright on a 360x640 screen the cards hold their name, description and transition choice, and a tap there picks it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void uprightCardsHoldTheirWordsAndTheTransitionChoiceTakesATap() {
        RecyclerView grid = (RecyclerView) view(R.id.rv_preview_list_portrait);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        run(1000);
        RecyclerView cards = (RecyclerView) view(R.id.rv_preview_detail_portrait);
        for (int i = 0; i < cards.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) cards.getChildAt(i);
            // A word view that is VISIBLE must have a height and must end within the card's
            // height.
            for (int id : new int[]{R.id.tv_title, R.id.tv_description, R.id.tv_transition_label, R.id.tv_vertical_transition}) {
                View v = card.findViewById(id);
                assertTrue(v.getVisibility() != View.VISIBLE || v.getHeight() > 0 && v.getBottom() <= card.getHeight());
            }
        }
        // Card 2 is the fast transition card.
        View vertical = cards.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_vertical_transition);
        assertEquals(activity.getString(R.string.fast_transition_hint),   // its own hint, not Hitchcock's
                ((TextView) cards.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_description)).getText().toString());
        int[] at = new int[2];
        vertical.getLocationInWindow(at);
        // The centre of the view in window coordinates, so that the tap passes through every
        // parent, the card list included, as a finger's tap would.
        float x = at[0] + vertical.getWidth() / 2f, y = at[1] + vertical.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // DOWN at time 0 and UP at 10 ms make a short tap at that point.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        run(300);
        // Choosing vertical clears the static horizontal flag, and the next line puts it back to
        // true so that other tests start from that value.
        assertTrue(!GlobalVariable.isHorizontalTransition && vertical.isSelected());
        GlobalVariable.isHorizontalTransition = true;
    }
}
