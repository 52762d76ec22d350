package com.alnovel.android.smoothcam.function.welcome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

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
    private frameAnimation listener;
    private long startTime;
    private boolean finished;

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
     * Decodes the GIF and starts playing it. When it can't be decoded (or has no length) the
     * listener is told straight away, so the screen moves on.
     */
    @SuppressWarnings("deprecation")
    public void prepare() {
        finished = false;
        movie = null;
        if (gifRes != 0) {
            try (InputStream in = getResources().openRawResource(gifRes)) {
                movie = Movie.decodeStream(in);
            } catch (Exception ignored) {
                movie = null;
            }
        }
        if (movie == null || movie.duration() <= 0) {
            post(this::finish);
            return;
        }
        startTime = SystemClock.uptimeMillis();
        // The end is timed here too, so the listener is told even when the view isn't drawn.
        postDelayed(this::finish, movie.duration());
        invalidate();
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
            return;
        }
        int duration = movie.duration();
        int time = (int) Math.min(SystemClock.uptimeMillis() - startTime, Math.max(duration - 1, 0));
        movie.setTime(time);
        float scale = Math.min(getWidth() / (float) Math.max(movie.width(), 1),
                getHeight() / (float) Math.max(movie.height(), 1));
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!finished) {
            postInvalidateOnAnimation();
        }
    }
}
