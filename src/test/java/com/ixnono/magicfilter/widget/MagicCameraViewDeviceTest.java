/*
 * Tests MagicCameraView on the back camera that CameraStandIn installs, under Robolectric with
 * native graphics. Before each test, setUp clears shared camera and filter statics, registers for
 * EventBus and opens the camera. A picture's completion is seen through a SavePicture event that
 * releases a latch. The recording test runs ffprobe and ffmpeg on the written file. Colours are
 * compared per channel with a tolerance, since JPEG and H.264 both change pixel values slightly.
 */
package com.ixnono.magicfilter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.alnovel.android.smoothcam.standin.CameraStandIn;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.event.SavePicture;
import com.ixnono.magicfilter.utils.MagicParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera view on the phone's (stand-in) back camera: a picture is taken, turned upright and
 * saved as a JPEG of the scene; a recording of the preview frames becomes an H.264 MP4 turned by
 * its orientation hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicCameraViewDeviceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Released once by onEvent; the picture test waits on it for up to 20 seconds.
     */
    private final CountDownLatch saved = new CountDownLatch(1);
    private MagicCameraView view;

    /**
     * Delivered only because setUp registers this instance; events of any type other than 2 are
     * ignored.
     */
    @Subscribe
    public void onEvent(SavePicture e) {
        if (e.getType() == 2) saved.countDown();
    }

    @Before
    public void setUp() {
        // The camera is installed first, then any camera an earlier test left open is released, so
        // openCamera starts from a fresh engine.
        CameraStandIn.install(RuntimeEnvironment.getApplication());
        CameraEngine.releaseCamera(true);
        CameraEngine.cameraID = 0;
        // A static shared across tests, reset so a value set elsewhere does not carry into these
        // checks.
        MagicParams.beautyLevel = 0;
        // Registered before the camera opens, so no SavePicture event can arrive unobserved.
        EventBus.getDefault().register(this);
        view = new MagicCameraView(RuntimeEnvironment.getApplication());
        view.openCamera();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        view.onDestory();
    }

    /**
     * Checks the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each must be
     * within 39. For example, expected 0x87CEEB against actual 0x80C8F0 differs by 7, 6 and 5, and
     * passes.
     */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(e - a) < 40);
        }
    }

    @Test
    public void pictureIsSavedUprightAtTheLargestSizeAndThePreviewGoesOn() throws Exception {
        // The same check after the save shows that the preview was restarted.
        assertEquals(1, CameraStandIn.feedFrame());
        // Fractions of width and height, scaled to the picture's size at the pixel check below.
        float[] square = CameraStandIn.squareCentre(CameraStandIn.currentFrame());
        File file = new File(tmp.getRoot(), "DCIM/picture.jpg");
        // The DCIM folder does not exist under the temporary root, so reading the file later only
        // works if the save creates it.
        view.savePicture(file, 0, false);
        // Runs callbacks posted to the main looper, then waits on the latch for the save to
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.await(20, TimeUnit.SECONDS));

        // 4000x3000 from the sensor, turned by the back camera's rotation of 90.
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The width and height are swapped relative to the sensor, which shows the turn was
        // applied.
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = picture.getWidth(), h = picture.getHeight();
        assertEquals(3000, w);
        assertEquals(4000, h);
        // Samples are 10% in from the edges. At 3000x4000 these are (300, 400) in the sky and
        // (300, 3600) in the grass, so an unturned or flipped picture fails.
        assertColour(CameraStandIn.SKY, picture.getPixel(w / 10, h / 10));
        assertColour(CameraStandIn.GRASS, picture.getPixel(w / 10, h * 9 / 10));
        assertColour(CameraStandIn.SQUARE, picture.getPixel((int) (square[0] * w), (int) (square[1] * h)));
        // The picture stopped the preview; the view started it again.
        assertEquals(1, CameraStandIn.feedFrame());
    }

    /**
     * Reads all of stdout before waitFor, so a full pipe cannot block the process. Stderr is
     * discarded and a non-zero exit fails the test.
     */
    private static byte[] run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void recordingIsAnMp4OfThePreviewTurnedByTheHint() throws Exception {
        File file = new File(tmp.getRoot(), "DCIM/clip.mp4");
        // The last argument, 90, is the orientation hint that later appears as the stream's
        // rotation.
        assertTrue(view.startRecording(file, 640, 360, 90));
        // Fifteen frames about 33 ms apart give roughly half a second of video. The check below
        // asks for only 10 frames, which leaves room for dropped ones.
        for (int i = 0; i < 15; i++) {
            CameraStandIn.feedFrame();
            Thread.sleep(33);
        }
        view.stopRecording();

        String info = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height,nb_frames:stream_side_data=rotation", "-of", "default=nw=1",
                file.getPath()), StandardCharsets.US_ASCII);
        assertTrue(info, info.contains("codec_name=h264\nwidth=640\nheight=360\n"));
        // ffprobe reports the display rotation with the sign opposite to the hint, so a hint of 90
        // reads -90.
        assertTrue(info, info.contains("rotation=-90"));
        // (?s) lets '.' match newlines, so the digits after nb_frames= are taken from the
        // multi-line output.
        int frames = Integer.parseInt(info.replaceAll("(?s).*nb_frames=(\\d+).*", "$1"));
        assertTrue(info, frames >= 10);
        // Played upright (360x640): the sky above, the grass below.
        byte[] rgb = run("ffmpeg", "-v", "error", "-i", file.getPath(), "-frames:v", "1", "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-");
        // ffmpeg turns the decoded frame by its rotation, so the frame is 360 wide and 640 tall.
        // At 3 bytes per rgb24 pixel that is 691200 bytes.
        assertEquals(360 * 640 * 3, rgb.length);
        // Byte offsets of column 20 on rows 40 and 600 of the upright frame: (40*360+20)*3 = 43260
        // and (600*360+20)*3 = 648060.
        int top = (40 * 360 + 20) * 3, bottom = (600 * 360 + 20) * 3;
        // Java bytes are signed, so each one is masked with 0xff before being packed into 0xRRGGBB
        // for assertColour.
        assertColour(CameraStandIn.SKY, (rgb[top] & 0xff) << 16 | (rgb[top + 1] & 0xff) << 8 | rgb[top + 2] & 0xff);
        assertColour(CameraStandIn.GRASS, (rgb[bottom] & 0xff) << 16 | (rgb[bottom + 1] & 0xff) << 8 | rgb[bottom + 2] & 0xff);
    }
}
