package com.alnovel.android.smoothcam.function.welcome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Plays a GIF resource once, scaled to fit the view and centred, and then tells its
 * frameAnimation listener. Use: addGIF(res), addframeAnimation(listener), prepare().
 */
public class GifView extends View {

    /** Told once, when the GIF has played to its end. */
    public interface frameAnimation {
        void onframefinish();
    }

    private int gifRes;
    private Movie movie;
    private Bitmap firstFrame;
    private frameAnimation listener;
    private long startTime;
    private boolean finished;
    /** Times the end on the main thread whether or not the view is attached yet. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addGIF(int drawableRes) {
        gifRes = drawableRes;
    }

    public void addframeAnimation(frameAnimation listener) {
        this.listener = listener;
    }

    /**
     * Decodes the GIF and starts playing it. Where the platform can't animate it (Movie fails),
     * its first frame is shown for as long as its frame delays add up to. An unreadable resource
     * tells the listener straight away, so the screen moves on.
     */
    @SuppressWarnings("deprecation")
    public void prepare() {
        handler.removeCallbacksAndMessages(null);
        finished = false;
        movie = null;
        firstFrame = null;
        byte[] gif = readResource();
        int duration = 0;
        if (gif != null) {
            movie = Movie.decodeByteArray(gif, 0, gif.length);
            if (movie != null && movie.duration() > 0) {
                duration = movie.duration();
            } else {
                movie = null;
                firstFrame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
                duration = gifDuration(gif);
            }
        }
        if (duration <= 0) {
            handler.post(this::finish);
            return;
        }
        startTime = SystemClock.uptimeMillis();
        // The end is timed here too, so the listener is told even when the view isn't drawn.
        handler.postDelayed(this::finish, duration);
        invalidate();
    }

    private byte[] readResource() {
        if (gifRes == 0) {
            return null;
        }
        try (InputStream in = getResources().openRawResource(gifRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The play time of a GIF in ms: the sum of the delays (in 1/100 s) of its graphic control
     * extensions, found by walking the GIF's blocks. 0 when the bytes aren't a GIF.
     */
    static int gifDuration(byte[] b) {
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
            return 0;
        }
        int pos = 13;
        if ((b[10] & 0x80) != 0) {
            pos += 3 * (1 << ((b[10] & 7) + 1));
        }
        int total = 0;
        try {
            while (pos < b.length) {
                int id = b[pos++] & 0xFF;
                if (id == 0x21) {
                    int label = b[pos++] & 0xFF;
                    if (label == 0xF9 && (b[pos] & 0xFF) >= 4) {
                        total += ((b[pos + 2] & 0xFF) | ((b[pos + 3] & 0xFF) << 8)) * 10;
                    }
                    pos = skipSubBlocks(b, pos);
                } else if (id == 0x2C) {
                    int packed = b[pos + 8] & 0xFF;
                    pos += 9;
                    if ((packed & 0x80) != 0) {
                        pos += 3 * (1 << ((packed & 7) + 1));
                    }
                    pos = skipSubBlocks(b, pos + 1);
                } else {
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
            // A cut-off file: the frames read so far count.
        }
        return total;
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        int size;
        while ((size = b[pos++] & 0xFF) != 0) {
            pos += size;
        }
        return pos;
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onframefinish();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            if (firstFrame != null) {
                drawFitted(canvas, firstFrame.getWidth(), firstFrame.getHeight(), () ->
                        canvas.drawBitmap(firstFrame, 0, 0, null));
            }
            return;
        }
        int duration = movie.duration();
        movie.setTime((int) Math.min(SystemClock.uptimeMillis() - startTime, Math.max(duration - 1, 0)));
        drawFitted(canvas, movie.width(), movie.height(), () -> movie.draw(canvas, 0, 0));
        if (!finished) {
            postInvalidateOnAnimation();
        }
    }

    /** Runs draw with the canvas scaled so a w x h picture fits the view, centred. */
    private void drawFitted(Canvas canvas, int w, int h, Runnable draw) {
        float scale = Math.min(getWidth() / (float) Math.max(w, 1), getHeight() / (float) Math.max(h, 1));
        canvas.save();
        canvas.translate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        canvas.scale(scale, scale);
        draw.run();
        canvas.restore();
    }
}
