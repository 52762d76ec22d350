/*
 * Tests VideoClipper on a two-second colour test pattern made with ffmpeg's lavfi testsrc, and
 * checks its output with ffprobe. clipVideo's boolean says whether a clip started. Finish or error
 * arrives later through the listener, and finishes() turns that into a blocking wait. Filters are
 * checked both as ffmpeg filter strings and as colour matrices.
 */
package utils.video.mediacodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utils.video.gpufilter.helper.MagicFilterType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoClipperTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void rejectsAMissingInputOrAnEmptyRangeWithoutStarting() throws Exception {
        // Three rejected cases: a missing file, a zero-length file and a zero duration. None of
        // them may create the output.
        VideoClipper clipper = new VideoClipper();
        clipper.setInputVideoPath(new File(dir.getRoot(), "none.mp4").getPath());
        clipper.setOutputVideoPath(new File(dir.getRoot(), "out.mp4").getPath());
        // Start and duration are in microseconds: 1_000_000 is one second.
        assertFalse(clipper.clipVideo(0, 1_000_000));
        clipper.setInputVideoPath(dir.newFile("empty.mp4").getPath());
        assertFalse(clipper.clipVideo(0, 1_000_000));
        clipper.setInputVideoPath(clip());
        assertFalse(clipper.clipVideo(0, 0));
        assertFalse(new File(dir.getRoot(), "out.mp4").exists());
    }

    @Test
    public void inkwellWritesTheRangeInGreyAndBadOutputReportsAnError() throws Exception {
        String out = new File(dir.getRoot(), "grey.mp4").getPath();
        VideoClipper clipper = new VideoClipper();
        clipper.setInputVideoPath(clip());
        clipper.setOutputVideoPath(out);
        clipper.setFilterType(MagicFilterType.INKWELL);
        // Starts at 0.5 s and takes 1 s, so the output must last 1.0 s within 0.15.
        assertTrue(finishes(clipper, 500_000, 1_000_000));
        assertEquals(1.0, Double.parseDouble(probe(out, "-show_entries", "format=duration")), 0.15);
        // A lavfi movie source with signalstats reads the first frame and reports its average
        // saturation. Any echoed source text is removed before parsing. A grey picture has a
        // saturation near 0.
        String saturation = probe(out, "-f", "lavfi", "-read_intervals", "%+#1", "-show_entries",
                "frame_tags=lavfi.signalstats.SATAVG").replace("movie=" + out + ",signalstats", "");
        assertEquals(0.0, Double.parseDouble(saturation.trim()), 1.0);

        // The folder does not exist: clipVideo still returns true, as finishes asserts, but the
        // listener gets onError.
        clipper.setOutputVideoPath(new File(dir.getRoot(), "no/such/dir/x.mp4").getPath());
        assertFalse(finishes(clipper, 0, 1_000_000));
    }

    @Test
    public void noneKeepsColoursAndEveryOtherFilterChangesThem() {
        // NONE maps to ffmpeg's pass-through "null" filter, and every other type maps to a
        // colorchannelmixer.
        assertTrue(VideoClipper.ffmpegFilter(MagicFilterType.NONE).equals("null"));
        for (MagicFilterType type : MagicFilterType.values()) {
            if (type != MagicFilterType.NONE) {
                assertTrue(type + "", VideoClipper.ffmpegFilter(type).startsWith("colorchannelmixer="));
            }
        }
        // The 4x5 matrix is stored by rows. Index 0 (red from red) equals index 5 (green from
        // red), and index 1 (red from green) equals index 11 (blue from green). Outputs that
        // weight their inputs the same way come out grey.
        float[] grey = VideoClipper.colorMatrix(MagicFilterType.INKWELL).getArray();
        assertEquals(grey[0], grey[5], 1e-4);
        assertEquals(grey[1], grey[11], 1e-4);
    }

    /**
     * Generated only once per test: a 96x96, 15 fps, 2 s yuv420p file in that test's temporary
     * folder.
     */
    private String clip() throws Exception {
        File f = new File(dir.getRoot(), "colour.mp4");
        if (!f.exists()) {
            run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=96x96:rate=15", "-t", "2",
                    "-pix_fmt", "yuv420p", f.getPath());
        }
        return f.getPath();
    }

    /**
     * The one-element array lets the listener store a result that is read after the latch. This
     * returns true only if onFinish ran within 60 seconds.
     */
    private static boolean finishes(VideoClipper clipper, long startUs, long durationUs) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] finished = new boolean[1];
        clipper.setOnVideoCutFinishListener(new VideoClipper.OnVideoCutFinishListener() {
            @Override
            public void onFinish() {
                finished[0] = true;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        assertTrue(clipper.clipVideo(startUs, durationUs));
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return finished[0];
    }

    private static String probe(String file, String... what) throws Exception {
        // Three leading and three trailing slots around the caller's arguments. With 2 arguments
        // there are 8 slots, with -of at 5, its value at 6 and the input at 7.
        String[] cmd = new String[what.length + 6];
        cmd[0] = "/usr/bin/ffprobe";
        cmd[1] = "-v";
        cmd[2] = "error";
        System.arraycopy(what, 0, cmd, 3, what.length);
        cmd[cmd.length - 3] = "-of";
        cmd[cmd.length - 2] = "default=nw=1:nk=1";
        // A query that starts with -f reads the file through a movie=...,signalstats graph instead
        // of the plain path.
        boolean lavfi = what.length > 0 && what[0].equals("-f");
        cmd[cmd.length - 1] = lavfi ? "movie=" + file + ",signalstats" : file;
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // nk=1 prints values without keys, so the first line is the bare number.
            String line = r.readLine();
            p.waitFor();
            return line;
        }
    }

    private static void run(String... cmd) throws Exception {
        // inheritIO sends ffmpeg's output to the test log; only exit code 0 passes.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }
}
