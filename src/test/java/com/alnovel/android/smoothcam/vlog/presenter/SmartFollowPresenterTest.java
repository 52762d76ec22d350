/*
 * Tests for SmartFollowPresenter against a fake ISmartFollowView that records a tag for each
 * callback in calls and keeps the render passed to startPreviewAfterShoot. The first test feeds
 * face-tracking results through available and advances the main-looper clock to check when a shot
 * fires. The second fills every picture slot, retakes one and builds the preview video. Each test
 * compares the whole callback sequence, so an extra or missing callback fails it.
 */
package com.alnovel.android.smoothcam.vlog.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alnovel.android.smoothcam.vlog.presenter.iview.ISmartFollowView;
import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.transition.TransitionVideoRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartFollowPresenterTest {
    /**
     * Every test ends by comparing this list in full, so both the order and the count of view
     * callbacks are checked.
     */
    private final List<String> calls = new ArrayList<>();
    private TransitionVideoRender shown;

    private final ISmartFollowView view = new ISmartFollowView() {
        // Only this callback stores its argument; the second test reads the picture count and
        // frames from it.
        public void startPreviewAfterShoot(TransitionVideoRender r) { shown = r; calls.add("preview video"); }
        public void previewAfterShoot(String path, int i) { calls.add("photo " + i); }
        public void compositionFailed() { calls.add("failed"); }
        // Callbacks with an empty body record nothing and are not part of the expected sequences.
        public void renderPlayCompleted() { }
        public void startShoot() { calls.add("shoot"); }
        public void shootNext() { calls.add("next"); }
        public void startTrackFace() { calls.add("track"); }
        public void availableFaceTrack(ObjectTracking.TrackingRect r) { calls.add("face"); }
        public void startEncoderVideo() { }
        public void makeVideoCompleted() { }
        public void noFoundFace() { calls.add("lost"); }
    };

    private void face(SmartFollowPresenter p, int x, int y) {
        // Builds a 20x20 face box with its corner at (x, y) and reports it under the face tracking
        // id.
        p.available(new ObjectTracking.TrackingRect(x, y, 20, 20), ObjectTrackingManager.ID_FACE);
    }

    private void idle(long ms) {
        // Moves the main-looper clock forward by ms and runs every task that falls due, which is
        // how the presenter's steady-face wait elapses in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A 320x180 tracker frame: the middle third of x is 107..213. */
    private void frame() {
        // Gives the tracker one 320x180 frame in a YUV 4:2:0 sized buffer (320*180*3/2 = 86400
        // bytes); tracking is turned on only around frameUpdate.
        ObjectTrackingManager m = ObjectTrackingManager.getManager();
        m.init(RuntimeEnvironment.getApplication());
        m.setEnableObjectTracking(true);
        m.frameUpdate(java.nio.ByteBuffer.wrap(new byte[320 * 180 * 3 / 2]), 320, 180);
        m.setEnableObjectTracking(false);
    }

    @Test
    public void shootsOnlyAfterTheFaceStaysInTheMiddle_andReportsEachLossOnce() {
        frame();
        SmartFollowPresenter p = new SmartFollowPresenter(RuntimeEnvironment.getApplication(), view, 0);
        p.startTrackFaceShoot();
        // startTrackFaceShoot must switch face tracking on in the shared tracker manager and
        // report "track" first.
        assertTrue(ObjectTrackingManager.getManager().enableFaceTracking);
        // Two empty boxes in a row must produce a single "lost", not one per result.
        p.available(new ObjectTracking.TrackingRect(0, 0, 0, 0), ObjectTrackingManager.ID_FACE);
        p.available(new ObjectTracking.TrackingRect(0, 0, 0, 0), ObjectTrackingManager.ID_FACE);
        // Each result that has a face reports "face"; one at x = 10 lies outside 107..213, so even
        // after STEADY_MS no shot is taken.
        face(p, 10, 80);                       // at the edge: followed, not shot
        idle(SmartFollowPresenter.STEADY_MS);
        face(p, 10, 80);
        face(p, 150, 80);                      // comes into the middle
        // Leaving the face in the middle for 100 ms less than STEADY_MS is still too short to
        // shoot.
        idle(SmartFollowPresenter.STEADY_MS - 100);
        face(p, 150, 80);
        assertFalse(calls.contains("shoot"));
        // The further 100 ms completes STEADY_MS, so the next middle result reports "face" and
        // then "shoot"; that makes five "face" entries in all.
        idle(100);
        face(p, 150, 80);
        face(p, 150, 80);                      // after the shot, results are ignored
        assertEquals(List.of("track", "lost", "face", "face", "face", "face", "face", "shoot"), calls);
    }

    @Test
    public void photoSequence_previewsTheTakenPictures_andDiscardDeletesThem() throws Exception {
        // Rotation 90 here is why the test expects frames 1280 pixels wide.
        SmartFollowPresenter p = new SmartFollowPresenter(RuntimeEnvironment.getApplication(), view, 90);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<File> photos = new ArrayList<>();
        // Writes a small JPEG for each slot and previews it, so the view reports "photo 0" through
        // "photo 4"; the expected list assumes five slots.
        for (int i = 0; i < SmartFollowPresenter.PICTURE_COUNT; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            photos.add(f);
            p.previewAfterShoot(i, f.getPath());
        }
        // A retake of slot 2 reports "track" again, and the new preview of that slot adds another
        // "photo 2".
        p.reShoot(2);                          // slot 2 is taken again
        p.previewAfterShoot(2, photos.get(2).getPath());
        // Building the preview video hands the render to the view, which records "preview video"
        // and keeps the render in shown.
        p.shootAfterPreview();
        assertEquals(5, shown.getPictureCount());
        // The 16x9 source pictures come back as frames 1280 pixels wide at rotation 90.
        assertEquals(1280, shown.getFrameAt(0).getWidth());   // landscape at rotation 90
        assertTrue(p.isPlayingVideo());
        // The video starts out playing; changePlayState switches it to paused.
        p.changePlayState();
        assertFalse(p.isPlayingVideo());
        // Discarding the video must delete every picture file taken for it, including the retaken
        // slot.
        p.unSaveCurVideo();
        for (File f : photos) {
            assertFalse(f.exists());
        }
        assertEquals(List.of("photo 0", "photo 1", "photo 2", "photo 3", "photo 4", "track", "photo 2", "preview video"), calls);
    }
}
