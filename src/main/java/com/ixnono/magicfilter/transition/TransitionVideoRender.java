/*
 * Plays the photos of a smart-follow take as a short video on a GLSurfaceView: each picture is
 * shown for PICTURE_MS, then pushed out to the left by the next one over TRANSITION_MS. The same
 * timeline is available off screen (getFrameAt) so the take can be encoded to a file. When the
 * last picture has been shown, the listener hears that playing completed.
 */
package com.ixnono.magicfilter.transition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import com.ixnono.magicfilter.utils.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Decodes each picture path once into a list of Bitmaps that are downsampled to about the
 * requested size. Every frame is then derived from a single timeline position in milliseconds
 * through pictureAt, which the GL renderer and the Canvas-based getFrameAt share, so the screen
 * and an encoded file show the same picture at the same time. play and pause convert between the
 * uptime clock and that position under the object's lock. While playing, onDrawFrame advances the
 * position, clamps it at getDuration and fires the completion callback once, outside the lock.
 * onSurfaceCreated uploads one texture per bitmap in list order, so a texture index and a picture
 * index always name the same picture.
 */
public class TransitionVideoRender implements GLSurfaceView.Renderer {
    private static final String TAG = "TransitionVideoRender";
    /**
     * Each picture owns a slot of PICTURE_MS + TRANSITION_MS = 2000 ms, and the push-out takes the
     * last 500 ms of the outgoing picture's slot.
     */
    public static final long PICTURE_MS = 1500;
    public static final long TRANSITION_MS = 500;

    public interface OnPlayListener {
        void onPlayCompleted();
    }

    private static final String VERTEX =
            "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nuniform float uOffset;\nvarying vec2 vTex;\n"
                    + "void main() {\n  gl_Position = vec4(aPosition.x + uOffset, aPosition.yzw);\n  vTex = aTexCoord;\n}\n";
    private static final String FRAGMENT =
            "precision mediump float;\nvarying vec2 vTex;\nuniform sampler2D sTexture;\n"
                    + "void main() {\n  gl_FragColor = texture2D(sTexture, vTex);\n}\n";
    /**
     * Full-screen triangle strip in clip space, two units wide, so an x offset of -2 moves it
     * fully off the left edge and +2 places it just off the right edge.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The v coordinates are flipped against QUAD because the uploaded bitmap's top row is texture
     * row 0, while the first vertex is the bottom-left one.
     */
    private static final float[] TEX = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Holds only the files that decoded, so when a path fails, the indices here no longer match
     * picturePaths.
     */
    private final List<Bitmap> pictures = new ArrayList<>();
    private final int width;
    private final int height;
    private OnPlayListener listener;
    /**
     * Volatile so that isPlaying can read it without taking the lock.
     */
    private volatile boolean playing;
    /**
     * The uptime at which timeline position 0 would have been, so that the position equals now
     * minus startedAt.
     */
    private long startedAt;
    /**
     * Held while paused, and clamped to getDuration once a frame reaches the end.
     */
    private long position;
    /**
     * Keeps onPlayCompleted to one call per play; play clears it.
     */
    private boolean completedSent;

    private int program;
    private int[] textures;
    private FloatBuffer quad;
    private FloatBuffer tex;

    /**
     * Decodes every file on the calling thread before returning.
     */
    public TransitionVideoRender(List<String> picturePaths, int width, int height) {
        this.width = width;
        this.height = height;
        for (String path : picturePaths) {
            Bitmap b = load(path, width, height);
            if (b != null) pictures.add(b);
            else Log.e(TAG, "cannot read " + path);
        }
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public int getPictureCount() {
        return pictures.size();
    }

    public long getDuration() {
        int n = pictures.size();
        // No transition follows the last picture, so with 3 pictures the duration is 3*1500 +
        // 2*500 = 5500 ms.
        return n == 0 ? 0 : n * PICTURE_MS + (n - 1) * TRANSITION_MS;
    }

    /** Starts (or goes on) playing; after the end it starts again from the beginning. */
    public synchronized void play() {
        if (position >= getDuration()) position = 0;
        completedSent = false;
        // Back-dates the start by the held position, so a resume continues where pause left off
        // instead of starting from 0.
        startedAt = SystemClock.uptimeMillis() - position;
        playing = true;
    }

    public synchronized void pause() {
        // Only a running clock updates the position; a second pause would otherwise compute it
        // from a stale startedAt.
        if (playing) position = SystemClock.uptimeMillis() - startedAt;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The picture shown at time ms: width x height, as the player shows it. */
    public Bitmap getFrameAt(long ms) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // With no pictures, the result is a blank bitmap of the requested size.
        if (pictures.isEmpty()) return frame;
        Canvas canvas = new Canvas(frame);
        int[] at = pictureAt(ms);
        float p = at[1] / 1000f;
        Bitmap a = pictures.get(at[0]);
        // Example: progress 250 gives p = 0.25, so with width 1000 the current picture is drawn at
        // x -250..750 and the next one at 750..1750, which the canvas clips; each is stretched to
        // fill its rect.
        canvas.drawBitmap(a, null, new Rect(-(int) (p * width), 0, width - (int) (p * width), height), null);
        if (at[1] > 0) {
            // A progress above 0 only occurs when at[0] is below the last index, so index + 1
            // exists.
            Bitmap b = pictures.get(at[0] + 1);
            canvas.drawBitmap(b, null, new Rect(width - (int) (p * width), 0, 2 * width - (int) (p * width), height), null);
        }
        return frame;
    }

    /** Index of the picture at ms and how far (0..1000) its push-out has gone. */
    private int[] pictureAt(long ms) {
        long slot = PICTURE_MS + TRANSITION_MS;
        // Example: ms 3700 with a 2000 ms slot gives i = 1; past the end, i stays at the last
        // index, and negative times count as 0.
        int i = (int) Math.min(pictures.size() - 1, Math.max(0, ms) / slot);
        long local = Math.max(0, ms) - i * slot;
        int progress = 0;
        // Progress runs from 0 to 999 over the transition; for example, local 1700 gives
        // 200*1000/500 = 400. For the last picture, progress stays 0 however long ms runs.
        if (i < pictures.size() - 1 && local > PICTURE_MS) {
            progress = (int) ((local - PICTURE_MS) * 1000 / TRANSITION_MS);
        }
        return new int[]{i, progress};
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = OpenGlUtils.link(VERTEX, FRAGMENT);
        quad = OpenGlUtils.floats(QUAD);
        tex = OpenGlUtils.floats(TEX);
        // One texture per bitmap, in the same order; glGenTextures is skipped when there are none.
        textures = new int[pictures.size()];
        if (textures.length > 0) GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pictures.get(i), 0);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // The pictures are stretched to the whole viewport, whatever its aspect ratio.
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now;
        boolean completed = false;
        // The lock keeps play and pause on another thread from interleaving with this read-modify
        // of position.
        synchronized (this) {
            if (playing) {
                position = SystemClock.uptimeMillis() - startedAt;
                if (position >= getDuration()) {
                    position = getDuration();
                    playing = false;
                    // True only on the first frame that reaches the end, so the listener hears it
                    // once.
                    completed = !completedSent;
                    completedSent = true;
                }
            }
            now = position;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (textures != null && textures.length > 0) {
            int[] at = pictureAt(now);
            float p = at[1] / 1000f;
            // The quad is two clip units wide, so -2p shifts the current picture left by a
            // fraction p of the screen and 2 - 2p places the next one right beside it, matching
            // getFrameAt's pixel offsets.
            draw(textures[at[0]], -2f * p);
            if (at[1] > 0) draw(textures[at[0] + 1], 2f - 2f * p);
        }
        // Runs on the GL thread, after the final frame has been drawn.
        if (completed && listener != null) listener.onPlayCompleted();
    }

    private void draw(int texture, float offset) {
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "aPosition");
        int tc = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uOffset"), offset);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(tc);
        GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tc);
    }

    /**
     * Reads only the bounds first, then decodes with a power-of-two sample size; returns null when
     * the file cannot be read.
     */
    private static Bitmap load(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
