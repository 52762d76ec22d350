/*
 * Drives HandlerService's panorama stitching on PNG shots written to a temporary panoTemp folder,
 * and collects its EventBus output: ProgressEvent values in a list and the final StitchEvent
 * through a latch. Scenes come from a seeded random block pattern, so two crops of one scene share
 * real content, while crops from two seeds do not. One test checks the stitched size, where the
 * second shot's pixels land and that progress rises to 100; the other checks that unrelated shots
 * give a failed stitch.
 */
package com.alnovel.android.smoothcam.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnovel.android.smoothcam.event.ProgressEvent;
import com.alnovel.android.smoothcam.event.StitchEvent;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * NATIVE graphics mode gives real bitmap pixels and image encoding, which the stitch and the pixel
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class HandlerServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Thread-safe list, volatile result and latch, because the events may be posted from another
     * thread while the test thread waits and reads.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile StitchEvent result;

    @Subscribe
    public void onProgress(ProgressEvent e) {
        progress.add(e.getProgress());
    }

    @Subscribe
    public void onStitch(StitchEvent e) {
        result = e;
        done.countDown();
    }

    @Before
    public void setUp() {
        // The service reads shots from default_path/panoTemp and writes the result under
        // default_path/pano, named after the first shot.
        TextureMovieEncoder.default_path = tmp.getRoot().getPath();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A textured scene: random 6x6 blocks over a gradient, no repeating pattern. */
    private static int[] scene(int w, int h, long seed) {
        Random random = new Random(seed);
        // Rounds up so a partial last block still exists: 300 px wide gives (300+5)/6 = 50 blocks,
        // and 100 px high gives 17.
        int bw = (w + 5) / 6, bh = (h + 5) / 6;
        int[] blocks = new int[bw * bh];
        for (int i = 0; i < blocks.length; i++) blocks[i] = random.nextInt(160);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A block value of at most 159 plus a gradient of at most 89 (299*90/300) keeps v
                // at 248 or below, so red and green fit a byte; blue adds y and is capped at 255.
                int v = blocks[(y / 6) * bw + x / 6] + x * 90 / w;
                px[y * w + x] = 0xFF000000 | v << 16 | v << 8 | Math.min(255, v + y);
            }
        }
        return px;
    }

    private void shot(int[] scene, int sceneWidth, int x0, int w, int h, String name) throws Exception {
        int[] px = new int[w * h];
        // Copies each row's columns x0 to x0+w-1 from the scene.
        for (int y = 0; y < h; y++) System.arraycopy(scene, y * sceneWidth + x0, px, y * w, w);
        File dir = new File(tmp.getRoot(), "panoTemp");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void runService() throws Exception {
        Robolectric.buildService(HandlerService.class).create().startCommand(0, 1);
        // Waits up to 30 seconds for onStitch to count the latch down once.
        assertTrue("no result", done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void stitchesOverlappingShotsIntoOneWiderPicture() throws Exception {
        int[] scene = scene(300, 100, 7);
        // Two shots of 200 px sharing 80 px of the scene: the panorama is the whole 300 px scene.
        shot(scene, 300, 0, 200, 100, "20240101_120000_aaaaaaa.png");
        shot(scene, 300, 100, 200, 100, "20240101_120002_bbbbbbb.png");
        runService();

        assertTrue(result.isStitch());
        File out = new File(result.getPath());
        assertEquals(new File(tmp.getRoot(), "pano/20240101_120000_aaaaaaa.png").getPath(), out.getPath());
        Bitmap pano;
        try (FileInputStream in = new FileInputStream(out)) {
            pano = BitmapFactory.decodeStream(in);
        }
        assertEquals(300, pano.getWidth());
        assertEquals(100, pano.getHeight());
        // The second shot's part lies where the scene has it (JPEG keeps colours within a few steps).
        int expected = scene[50 * 300 + 280], got = pano.getPixel(280, 50);
        assertTrue(Math.abs(((expected >> 16) & 0xFF) - ((got >> 16) & 0xFF)) < 24);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
    }

    @Test
    public void failsWhenTheShotsShowDifferentScenes() throws Exception {
        shot(scene(300, 100, 7), 300, 0, 200, 100, "20240101_120000_aaaaaaa.png");
        // Seed 8 gives a different block pattern, so the two shots share no block content.
        shot(scene(300, 100, 8), 300, 100, 200, 100, "20240101_120002_bbbbbbb.png");
        runService();
        assertFalse(result.isStitch());
    }
}
