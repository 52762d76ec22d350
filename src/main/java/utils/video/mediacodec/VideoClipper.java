package utils.video.mediacodec;

import android.graphics.ColorMatrix;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;
import utils.video.gpufilter.helper.MagicFilterType;

/**
 * Writes a time range of a video through one of the editor's colour filters into a new file.
 * Each filter is a colour matrix (colorMatrix, also what the preview shows); the file is written
 * by the video library (EpEditor.execCmd) on its worker thread, which then calls the listener.
 */
public class VideoClipper {

    public interface OnVideoCutFinishListener {
        void onFinish();

        void onError();
    }

    private String inputVideoPath;
    private String outputVideoPath;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private OnVideoCutFinishListener listener;

    public void setInputVideoPath(String inputVideoPath) {
        this.inputVideoPath = inputVideoPath;
    }

    public void setOutputVideoPath(String outputVideoPath) {
        this.outputVideoPath = outputVideoPath;
    }

    public void setFilterType(MagicFilterType filterType) {
        this.filterType = filterType == null ? MagicFilterType.NONE : filterType;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Starts writing durationUs microseconds of the input from startUs on. Returns false, and
     * starts nothing, when the input is not a readable non-empty file or the range is empty.
     * A range past the end stops at the end.
     *
     * @throws IOException when no output path was set
     */
    public boolean clipVideo(long startUs, long durationUs) throws IOException {
        File input = inputVideoPath == null ? null : new File(inputVideoPath);
        if (input == null || !input.isFile() || !input.canRead() || input.length() == 0
                || startUs < 0 || durationUs <= 0) {
            return false;
        }
        if (outputVideoPath == null) {
            throw new IOException("no output path");
        }
        // One argument each, so a path may hold spaces.
        List<String> cmd = Arrays.asList("-ss", String.format(Locale.US, "%.3f", startUs / 1e6),
                "-t", String.format(Locale.US, "%.3f", durationUs / 1e6), "-i", inputVideoPath,
                "-vf", ffmpegFilter(filterType) + ",format=yuv420p", "-c:v", "libx264", "-preset", "veryfast",
                "-c:a", "aac", "-movflags", "+faststart", outputVideoPath);
        EpEditor.execCmd(cmd, durationUs, new OnEditorListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
        return true;
    }

    /** The filter as an Android colour matrix (channel values 0..255); identity for NONE. */
    public static ColorMatrix colorMatrix(MagicFilterType type) {
        ColorMatrix m = new ColorMatrix();
        switch (type == null ? MagicFilterType.NONE : type) {
            case ANTIQUE: // sepia
                m.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case COOL:
                scale(m, 0.9f, 1f, 1.15f, 0, 0, 12);
                break;
            case BRANNAN: // contrasty, muted, warm
                contrast(m, 1.25f);
                saturate(m, 0.8f);
                scale(m, 1f, 1f, 1f, 8, 0, -4);
                break;
            case FREUD: // faded
                saturate(m, 0.5f);
                contrast(m, 1.1f);
                scale(m, 1f, 1f, 1f, 10, 10, 10);
                break;
            case HUDSON: // cold and bright
                scale(m, 0.95f, 1f, 1.15f, 15, 15, 15);
                break;
            case INKWELL: // black and white
                saturate(m, 0f);
                contrast(m, 1.15f);
                break;
            case N1977: // washed pink
                scale(m, 1.1f, 1f, 0.95f, 20, 10, 10);
                break;
            case NASHVILLE: // peach
                scale(m, 1.05f, 0.98f, 0.88f, 20, 5, 30);
                break;
            default:
                break;
        }
        return m;
    }

    /** The same colour change as ffmpeg filters: the 3x3 part, then the offsets. */
    static String ffmpegFilter(MagicFilterType type) {
        if (type == null || type == MagicFilterType.NONE) {
            return "null";
        }
        float[] a = colorMatrix(type).getArray();
        return String.format(Locale.US, "colorchannelmixer=rr=%.4f:rg=%.4f:rb=%.4f:gr=%.4f:gg=%.4f:gb=%.4f"
                        + ":br=%.4f:bg=%.4f:bb=%.4f,lutrgb=r=val%+.1f:g=val%+.1f:b=val%+.1f",
                a[0], a[1], a[2], a[5], a[6], a[7], a[10], a[11], a[12], a[4], a[9], a[14]);
    }

    private static void scale(ColorMatrix m, float r, float g, float b, float dr, float dg, float db) {
        m.postConcat(new ColorMatrix(new float[]{
                r, 0, 0, 0, dr,
                0, g, 0, 0, dg,
                0, 0, b, 0, db,
                0, 0, 0, 1, 0}));
    }

    private static void contrast(ColorMatrix m, float c) {
        float d = 128 * (1 - c);
        scale(m, c, c, c, d, d, d);
    }

    private static void saturate(ColorMatrix m, float s) {
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(s);
        m.postConcat(sat);
    }
}
