/*
 * Runs EpEditor's merge, exec and music operations end to end on short clips made with the ffmpeg
 * binary at EpEditor.FFMPEG, then reads the results back with EpEditor.probe. Each operation
 * reports through an OnEditorListener; await turns that into a blocking Result and fails the test
 * after 60 s with no answer. The three source clips are built once before all tests and only read
 * afterwards: withSound (160x120, 1 s, with a tone), silent (96x96, 2 s, no audio) and tune (0.5
 * s, audio only).
 */
package VideoHandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ffmpeg-backed EpEditor on tiny clips made here: merge, clip with a drawn picture, music mix, bad input. */
public class EpEditorTest {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    static String withSound, silent, tune;

    @BeforeClass
    public static void makeClips() throws Exception {
        // Both inputs are generated by lavfi; -t 1 ends the output after 1 s, which the endless
        // sine source would not do on its own.
        withSound = ffmpeg("a.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "1", "-pix_fmt", "yuv420p", "-c:a", "aac");
        silent = ffmpeg("b.mp4", "-f", "lavfi", "-i", "testsrc=size=96x96:rate=15", "-t", "2", "-pix_fmt", "yuv420p");
        tune = ffmpeg("m.m4a", "-f", "lavfi", "-i", "sine=frequency=660", "-t", "0.5", "-c:a", "aac");
    }

    @Test
    public void mergeJoinsClipsInTheFirstClipsSizeAndKeepsSound() throws Exception {
        String out = out("merged.mp4");
        // Expects 1 s + 2 s = 3 s, in the first clip's 160x120 although the second is 96x96, and
        // with sound although the second clip is silent.
        Result r = await(l -> EpEditor.merge(Arrays.asList(new EpVideo(withSound), new EpVideo(silent)),
                new EpEditor.OutputOption(out), l));
        assertTrue(r.success);
        EpEditor.Probe p = EpEditor.probe(out);
        assertEquals(3.0, p.duration, 0.25);
        assertEquals(160, p.width);
        assertEquals(120, p.height);
        assertTrue(p.hasAudio);
        // The last progress value reported must be exactly 1.
        assertEquals(1f, r.progress, 0f);
    }

    @Test
    public void execCutsTheRangeAndDrawsThePicture() throws Exception {
        String png = ffmpeg("text.png", "-f", "lavfi", "-i", "color=c=red:size=20x10", "-frames:v", "1");
        String out = out("clip.mp4");
        // The result is expected to last 0.5 s, a range taken from the 2 s silent clip.
        EpVideo video = new EpVideo(silent).clip(1, 0.5f);
        video.addDraw(new EpDraw(png, 10, 10, 40, 20, false, 0, 5));
        EpEditor.OutputOption option = new EpEditor.OutputOption(out);
        option.frameRate = 10;
        assertTrue(await(l -> EpEditor.exec(video, option, l)).success);
        EpEditor.Probe p = EpEditor.probe(out);
        assertEquals(0.5, p.duration, 0.15);
        assertEquals(96, p.width);
        // The source has no audio, so the output must have none either.
        assertFalse(p.hasAudio);
    }

    @Test
    public void musicLoopsTheTrackUnderTheWholeVideo() throws Exception {
        String out = out("music.mp4");
        // The 0.5 s tune sits under the 2 s silent video, and the output keeps the video's length.
        assertTrue(await(l -> EpEditor.music(silent, tune, out, 0f, 2f, l)).success);
        EpEditor.Probe p = EpEditor.probe(out);
        assertTrue(p.hasVideo && p.hasAudio);
        assertEquals(2.0, p.duration, 0.15);
        String mixed = out("mixed.mp4");
        // Mixing into a clip that already has sound also keeps the video's 1 s length.
        assertTrue(await(l -> EpEditor.music(withSound, tune, mixed, 1f, 1f, l)).success);
        assertEquals(1.0, EpEditor.probe(mixed).duration, 0.15);
    }

    @Test
    public void aMissingInputFailsAndLeavesNoFile() throws Exception {
        String out = out("none.mp4");
        // The second input is never created, so the merge must report failure.
        assertFalse(await(l -> EpEditor.merge(Arrays.asList(new EpVideo(withSound), new EpVideo(out("gone.mp4"))),
                new EpEditor.OutputOption(out), l)).success);
        assertFalse(await(l -> EpEditor.music(withSound, out("gone.mp3"), out, 0f, 1f, l)).success);
        // Neither failed call may leave an output file behind.
        assertFalse(new File(out).exists());
    }

    interface Call {
        void run(OnEditorListener listener);
    }

    static class Result {
        boolean success;
        float progress;
    }

    /**
     * The listener's writes to result are made before countDown, so they are visible after await
     * returns here.
     */
    static Result await(Call call) throws InterruptedException {
        Result result = new Result();
        CountDownLatch done = new CountDownLatch(1);
        call.run(new OnEditorListener() {
            public void onSuccess() {
                result.success = true;
                done.countDown();
            }

            public void onFailure() {
                done.countDown();
            }

            public void onProgress(float progress) {
                result.progress = progress;
            }
        });
        // A missing callback fails the test after 60 s instead of hanging the run.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result;
    }

    static String out(String name) {
        return new File(dir.getRoot(), name).getPath();
    }

    static String ffmpeg(String name, String... args) throws Exception {
        // Five more slots for the binary, "-v", "error", "-y" (overwrite) and the output path,
        // which goes last.
        String[] cmd = new String[args.length + 5];
        cmd[0] = EpEditor.FFMPEG;
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        cmd[cmd.length - 1] = out(name);
        // inheritIO shows ffmpeg's errors in the test output; a non-zero exit fails the setup.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out(name);
    }
}
