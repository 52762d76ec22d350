/*
 * The camera preview of the camera screen: a GLSurfaceView that shows the CameraEngine preview
 * through the chosen colour filter, the beauty (skin smoothing) stage and the dolly-zoom scale
 * (enableHitchcock / scaleFact). It also
 * - takes the preview frames (NV21, through CameraEngine's frame callback), keeps the last one for
 *   thumbnails, turns it upright as the screen shows it and hands it to the face tracker (onFrame,
 *   while enableFaceDetect or enableUploadFace) and the object tracker (onframebyte, while
 *   enableObjectTracking);
 * - records the preview with TextureMovieEncoder and saves filtered photos;
 * - turns touches into MagicViewEvents (drag 1, drag end 2, tap 4 with tap focus, which posts 3),
 *   and a pinch into zoom steps.
 */
package com.ixnono.magicfilter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.camera.utils.CameraInfo;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;
import com.ixnono.magicfilter.event.MagicViewEvent;
import com.ixnono.magicfilter.event.SavePicture;
import com.ixnono.magicfilter.filter.helper.MagicFilterFactory;
import com.ixnono.magicfilter.filter.helper.MagicFilterType;
import com.ixnono.magicfilter.utils.MagicParams;
import com.ixnono.magicfilter.utils.OpenGlUtils;
import com.ixnono.magicfilter.utils.Size;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The preview runs through a SurfaceTexture bound to an external OES texture, and each available
 * frame requests a render, because the view draws only when asked. onDrawFrame latches the latest
 * image and draws one quad with shader-side cropping, smoothing and the filter's 4x5 colour
 * matrix. Independently, NV21 data arrives in onFrame on the camera callback thread, where it is
 * copied under frameLock for thumbnails, fed to the encoder and, when trackers are enabled, turned
 * upright by uprightNv21. The SurfaceTexture is created either detached in openCamera on API 26+
 * or in onSurfaceCreated; the preview only starts once openCamera runs with one present. The
 * static flags are read on every frame, so changes to them apply from the next frame.
 */
public class MagicCameraView extends GLSurfaceView implements GLSurfaceView.Renderer,
        CameraEngine.PreviewFrameCallback {
    private static final String TAG = "MagicCameraView";
    /**
     * An approximate target for the longer side of thumbnails; the preview thumbnail uses an
     * integer step, so 1280x720 gives 320x180 but 1000x750 gives 333x250.
     */
    private static final int THUMBNAIL_SIDE = 320;
    /**
     * Finger spacing must change by 6% since the last step to issue one zoom step; from 200 px,
     * that means beyond 212 to zoom in or below about 188.7 to zoom out.
     */
    private static final float PINCH_STEP = 1.06f;

    /** Frames go to the face tracker for uploading faces (live tracking). */
    public static boolean enableUploadFace = false;
    /** Frames go to the object tracker. */
    public static boolean enableObjectTracking = false;
    /** Frames go to the face tracker. */
    public static boolean enableFaceDetect = false;
    /** The preview (and the recording) is cropped to the centre by scaleFact. */
    public static boolean enableHitchcock = false;
    /**
     * Texture coordinates are scaled around the centre, so 0.5 samples only 0.25..0.75 and
     * enlarges the middle half; values above 1 reach past the edges, which repeat the edge pixels.
     */
    public static float scaleFact = 1f;

    public interface OnFrameBack {
        /** A thumbnail of the photo just saved. */
        void onBitmap(Bitmap bitmap);

        /** An upright NV21 frame for face tracking. */
        void onFrame(ByteBuffer frame, int width, int height);

        /** An upright NV21 frame for object tracking. */
        void onframebyte(ByteBuffer frame, int width, int height);

        /** The recording could not run at the chosen size. */
        void onFormatError();
    }

    /**
     * The crop is applied before uTexMatrix, on coordinates that are already rotated, so it always
     * stays centred on the picture.
     */
    private static final String VERTEX =
            "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nuniform mat4 uTexMatrix;\nuniform float uScale;\n"
                    + "varying vec2 vTex;\nvoid main() {\n  gl_Position = aPosition;\n"
                    + "  vec2 c = (aTexCoord - 0.5) * uScale + 0.5;\n"
                    + "  vTex = (uTexMatrix * vec4(c, 0.0, 1.0)).xy;\n}\n";
    /**
     * When beauty is on, the shader averages a cross of five samples (centre weighted 4, four
     * neighbours weighted 1, divided by 8) and blends 70% of that blur in. It then applies the
     * colour matrix and offset and clamps the result to 0..1.
     */
    private static final String FRAGMENT =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTex;\n"
                    + "uniform samplerExternalOES sTexture;\nuniform mat4 uColor;\nuniform vec4 uOffset;\n"
                    + "uniform float uBeauty;\nuniform vec2 uStep;\n"
                    + "void main() {\n  vec4 c = texture2D(sTexture, vTex);\n"
                    + "  if (uBeauty > 0.0) {\n"
                    + "    vec4 s = c * 4.0 + texture2D(sTexture, vTex + vec2(uStep.x, 0.0))"
                    + " + texture2D(sTexture, vTex - vec2(uStep.x, 0.0))"
                    + " + texture2D(sTexture, vTex + vec2(0.0, uStep.y))"
                    + " + texture2D(sTexture, vTex - vec2(0.0, uStep.y));\n"
                    + "    c = mix(c, s / 8.0, clamp(uBeauty, 0.0, 1.0) * 0.7);\n  }\n"
                    + "  gl_FragColor = clamp(uColor * c + uOffset, 0.0, 1.0);\n}\n";
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private OnFrameBack frameBack;
    private volatile MagicFilterType filterType = MagicFilterType.NONE;
    /**
     * Replaced as a whole array here, never written into, so the GL, camera and save threads each
     * read one consistent matrix.
     */
    private volatile float[] colorMatrix = MagicFilterFactory.getColorMatrix(MagicFilterType.NONE);
    private boolean noTouch;

    private SurfaceTexture surfaceTexture;
    /**
     * Stays -1 until onSurfaceCreated; onDrawFrame draws nothing while it is negative.
     */
    private int textureId = -1;
    private int program;
    private FloatBuffer quad;
    private FloatBuffer texCoords;
    private final float[] stMatrix = new float[16];
    private int surfaceWidth, surfaceHeight;

    /**
     * Guards lastFrame, frameWidth and frameHeight between the camera callback thread and
     * thumbnail callers.
     */
    private final Object frameLock = new Object();
    private byte[] lastFrame;
    private int frameWidth, frameHeight;
    /**
     * Keeps its previous value when openCamera cannot read CameraInfo.
     */
    private int sensorOrientation = 90;
    private boolean frontCamera;

    private final TextureMovieEncoder encoder = new TextureMovieEncoder();

    /**
     * A copy taken at ACTION_DOWN; drag events carry it as the start point.
     */
    private MotionEvent downEvent;
    private boolean dragging;
    private boolean pinching;
    private float pinchDistance;
    private final int touchSlop;

    public MagicCameraView(Context context) {
        this(context, null);
    }

    public MagicCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The shaders need a GLES 2 context, and because of the when-dirty render mode, frames are
        // drawn only on requestRender, which frame arrivals and setting changes call.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        encoder.setErrorListener(e -> {
            // Reads the callback once into a local, because the encoder may report from another
            // thread while setFrameback runs.
            OnFrameBack back = frameBack;
            if (back != null) back.onFormatError();
        });
    }

    public void setFrameback(OnFrameBack frameBack) {
        this.frameBack = frameBack;
    }

    /** Opens the camera (CameraEngine's current id) and starts its preview into this view. */
    public void openCamera() {
        // Afterwards the camera may still be missing, so isCameraOpened is checked before anything
        // uses it.
        CameraEngine.getCamera(" MagicCameraView openCamera");
        if (!CameraEngine.isCameraOpened()) {
            Log.e(TAG, "openCamera: no camera");
            return;
        }
        // A failure here leaves the previous orientation and front flag in place, and the preview
        // still starts.
        try {
            CameraInfo info = CameraEngine.getCameraInfo();
            sensorOrientation = info.orientation;
            frontCamera = CameraEngine.isFront();
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: camera info", e);
        }
        CameraEngine.setFrameCallback(this);
        // Below API 26, no texture exists until onSurfaceCreated makes one and calls this method
        // again.
        if (surfaceTexture == null && Build.VERSION.SDK_INT >= 26) {
            // A detached texture lets the preview run before the GL surface exists; the renderer
            // attaches it to its texture when it starts.
            surfaceTexture = new SurfaceTexture(false);
            surfaceTexture.setOnFrameAvailableListener(st -> requestRender());
        }
        if (surfaceTexture != null) {
            CameraEngine.setPreviewTexture(surfaceTexture);
            CameraEngine.startPreview();
        }
        // Draws once now, so the view clears and shows the current state before the next camera
        // frame arrives.
        requestRender();
    }

    /**
     * The view's surface comes with its window: the camera opens into it then (the activity only
     * restarts the preview on later resumes, and opens it itself after a switch).
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach; on older APIs this only sets the frame callback until the GL
        // surface exists.
        openCamera();
    }

    /** Stops recording, releases the camera and the preview texture. */
    public void onDestory() {
        stopRecording();
        // Clears the frame callback only if it still points here, so a newer view's callback is
        // left alone.
        if (CameraEngine.internalPreviewFrameCallback == this) CameraEngine.setFrameCallback(null);
        CameraEngine.releaseCamera(true);
        final SurfaceTexture st = surfaceTexture;
        // The field is cleared first; onDrawFrame then sees null and returns before touching the
        // released texture.
        surfaceTexture = null;
        if (st != null) {
            st.setOnFrameAvailableListener(null);
            st.release();
        }
        synchronized (frameLock) {
            // From here on, getPreviewThumbnail returns null until a new frame arrives.
            lastFrame = null;
        }
    }

    public void setColorFilter(MagicFilterType type) {
        // A null type means no filter; the new matrix is used by the next draw, thumbnail and
        // saved photo.
        filterType = type == null ? MagicFilterType.NONE : type;
        colorMatrix = MagicFilterFactory.getColorMatrix(filterType);
        requestRender();
    }

    public void closeFilters() {
        setColorFilter(MagicFilterType.NONE);
    }

    public boolean hasFilter() {
        return filterType != MagicFilterType.NONE;
    }

    public MagicFilterType getFilterType() {
        return filterType;
    }

    /** 0 turns beauty off; CameraEngine reads the level when it picks the picture size. */
    public void setBeautyLevel(int level) {
        // The shader only checks whether the level is above zero, so levels 1 and 5 give the same
        // smoothing strength.
        MagicParams.beautyLevel = level;
        requestRender();
    }

    /** While set, touches on the preview are ignored. */
    public void setNoTouch(boolean noTouch) {
        this.noTouch = noTouch;
    }

    // ---- frames ----

    @Override
    public void onFrame(byte[] data, Camera camera) {
        Size size = CameraEngine.getPreviewSize();
        if (data == null || size == null) return;
        int w = size.getWidth(), h = size.getHeight();
        // NV21 needs w*h*3/2 bytes, for example 1,382,400 for 1280x720; shorter buffers are
        // dropped.
        if (data.length < w * h * 3 / 2) {
            Log.w(TAG, "frame of " + data.length + " bytes for " + size);
            return;
        }
        synchronized (frameLock) {
            // The buffer is reused unless the preview size changed, and only w*h*3/2 bytes are
            // copied even if data is longer.
            if (lastFrame == null || lastFrame.length != w * h * 3 / 2) lastFrame = new byte[w * h * 3 / 2];
            System.arraycopy(data, 0, lastFrame, 0, lastFrame.length);
            frameWidth = w;
            frameHeight = h;
        }
        if (encoder.isRecording()) {
            // The encoder gets the unrotated camera frame with the current crop scale and a
            // nanoTime timestamp.
            encoder.frameAvailable(data, w, h, enableHitchcock ? scaleFact : 1f, System.nanoTime());
        }
        OnFrameBack back = frameBack;
        boolean faces = enableFaceDetect || enableUploadFace;
        if (back != null && (faces || enableObjectTracking)) {
            boolean turn = sensorOrientation == 90 || sensorOrientation == 270;
            byte[] upright = uprightNv21(data, w, h, sensorOrientation, frontCamera);
            // A turn of 90 or 270 swaps the sides; for example, 1280x720 becomes 720x1280.
            int uw = turn ? h : w, uh = turn ? w : h;
            // One upright array is built and shared, and each callback gets its own ByteBuffer
            // wrapper over it, so their positions are independent.
            if (faces) back.onFrame(ByteBuffer.wrap(upright), uw, uh);
            if (enableObjectTracking) back.onframebyte(ByteBuffer.wrap(upright), uw, uh);
        }
    }

    /**
     * Turns an NV21 frame clockwise by degrees (a multiple of 90) and, for the front camera,
     * mirrors it left to right afterwards, as the preview shows it.
     */
    public static byte[] uprightNv21(byte[] src, int w, int h, int degrees, boolean mirror) {
        boolean turn = degrees == 90 || degrees == 270;
        int ow = turn ? h : w, oh = turn ? w : h;
        // The output has the same pixel count, so the buffer length matches the input whatever the
        // turn.
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                // The output x is mirrored before mapping back, so mirroring happens after the
                // turn.
                int[] s = source(mirror ? ow - 1 - x : x, y, w, h, degrees);
                out[y * ow + x] = src[s[1] * w + s[0]];
            }
        }
        // The interleaved VU plane is at half resolution in both directions, so the same mapping
        // runs on a half-size grid, and each step copies one V and one U byte.
        int cw = ow / 2, chh = oh / 2;
        for (int y = 0; y < chh; y++) {
            for (int x = 0; x < cw; x++) {
                int[] s = source(mirror ? cw - 1 - x : x, y, w / 2, h / 2, degrees);
                // VU pairs start right after the w*h luma bytes, with two bytes per chroma column.
                int si = w * h + s[1] * w + s[0] * 2;
                int di = ow * oh + y * ow + x * 2;
                out[di] = src[si];
                out[di + 1] = src[si + 1];
            }
        }
        return out;
    }

    /** The source point (in a w x h picture) that lands at (x, y) after turning it clockwise. */
    private static int[] source(int x, int y, int w, int h, int degrees) {
        // Example for 90 in a 4x2 picture: output (0,0) comes from source (0,1), the bottom-left
        // pixel. Any degrees other than 90, 180 or 270 copy the picture unchanged.
        switch (degrees) {
            case 90:
                return new int[]{y, h - 1 - x};
            case 180:
                return new int[]{w - 1 - x, h - 1 - y};
            case 270:
                return new int[]{w - 1 - y, x};
            default:
                return new int[]{x, y};
        }
    }

    /** The last preview frame, upright, filtered and scaled down; null before the first frame. */
    public Bitmap getPreviewThumbnail() {
        byte[] frame;
        int w, h;
        synchronized (frameLock) {
            if (lastFrame == null) return null;
            // A copy is taken so the conversion below runs outside the lock.
            frame = lastFrame.clone();
            w = frameWidth;
            h = frameHeight;
        }
        // Samples every step-th pixel; 1920x1080 gives step 6 and a 320x180 thumbnail.
        int step = Math.max(1, Math.max(w, h) / THUMBNAIL_SIDE);
        int tw = w / step, th = h / step;
        int[] argb = new int[tw * th];
        for (int y = 0; y < th; y++) {
            for (int x = 0; x < tw; x++) {
                int sx = x * step, sy = y * step;
                int yy = frame[sy * w + sx] & 0xff;
                // Each VU pair covers 2x2 luma pixels, hence row sy/2 and the column rounded down
                // to even.
                int c = w * h + (sy / 2) * w + (sx & ~1);
                int v = (frame[c] & 0xff) - 128, u = (frame[c + 1] & 0xff) - 128;
                // Standard full-range BT.601 YUV to RGB conversion, with each channel clamped to
                // 0..255.
                int r = clamp(yy + 1.402f * v), g = clamp(yy - 0.344f * u - 0.714f * v), b = clamp(yy + 1.772f * u);
                argb[y * tw + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        // Only the colour matrix is applied here; the thumbnail has no crop and no smoothing.
        MagicFilterFactory.apply(colorMatrix, argb);
        Bitmap raw = Bitmap.createBitmap(argb, tw, th, Bitmap.Config.ARGB_8888);
        // Turned by the sensor orientation and mirrored for the front camera, as uprightNv21 does.
        return turn(raw, sensorOrientation, frontCamera);
    }

    // ---- photo and recording ----

    /**
     * Takes a photo with CameraEngine and saves it to file, upright by rotation degrees and with
     * the current filter. Posts SavePicture(1) at once and SavePicture(2) when done; the thumbnail
     * goes to onBitmap, and with notifyPath the file's path is posted as MagicViewEvent 6.
     */
    public void savePicture(final File file, final int rotation, final boolean notifyPath) {
        // Posted before capture so that listeners know a save has begun.
        EventBus.getDefault().post(new SavePicture(1));
        CameraEngine.takePicture(null, null, (data, camera) -> {
            // The preview is restarted inside the JPEG callback because the camera stops its
            // preview after takePicture.
            CameraEngine.startPreview();
            new Thread(() -> {
                boolean saved = writePicture(data, file, rotation);
                // Posted whether or not the save worked; only the path event depends on success.
                EventBus.getDefault().post(new SavePicture(2));
                if (saved && notifyPath) EventBus.getDefault().post(new MagicViewEvent(6, file.getAbsolutePath()));
            }, "MagicCameraView-save").start();
        });
    }

    private boolean writePicture(byte[] jpeg, File file, int rotation) {
        Bitmap bitmap = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            Log.e(TAG, "savePicture: no picture data");
            return false;
        }
        // The filter is read at save time, so a change between capture and save applies to the
        // photo.
        if (filterType != MagicFilterType.NONE) {
            int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            MagicFilterFactory.apply(colorMatrix, argb);
            bitmap = Bitmap.createBitmap(argb, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Saved photos are turned but never mirrored, unlike the thumbnail.
        bitmap = turn(bitmap, rotation, false);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "savePicture: " + file, e);
            return false;
        }
        OnFrameBack back = frameBack;
        if (back != null) {
            // Never enlarged and at least 1 px per side; 4000x3000 gives s = 0.08, so a 320x240
            // thumbnail.
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            float s = Math.min(1f, (float) THUMBNAIL_SIDE / side);
            back.onBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * s)),
                    Math.max(1, (int) (bitmap.getHeight() * s)), true));
        }
        return true;
    }

    /**
     * Records the preview to file at width x height; rotation is the orientation hint of the file.
     * False when the encoder could not start (onFormatError has then been called).
     */
    public boolean startRecording(File file, int width, int height, int rotation) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        // Six bits per pixel with a 2 Mbps floor; 1280x720 gives 5,529,600, while 320x240 gets the
        // floor.
        int bitRate = Math.max(2_000_000, width * height * 6);
        return encoder.startRecording(new TextureMovieEncoder.EncoderConfig(file.getAbsolutePath(),
                width, height, bitRate, rotation));
    }

    public void pauseRecording() {
        encoder.pauseRecording();
    }

    public void resumeRecording() {
        encoder.resumeRecording();
    }

    public void stopRecording() {
        encoder.stopRecording();
    }

    public boolean isRecording() {
        return encoder.isRecording();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is still consumed, so nothing beneath the view gets it.
        if (noTouch) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A copy is kept because the framework reuses event objects after dispatch.
                downEvent = MotionEvent.obtain(event);
                dragging = false;
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the second finger lands; a third finger neither
                // restarts nor ends it.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    pinchDistance = spacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float d = spacing(event);
                    // The base distance resets after each step, so one long pinch gives a series
                    // of steps; 200 then 213 zooms in and 213 becomes the new base.
                    if (d > pinchDistance * PINCH_STEP) {
                        CameraEngine.handleZoom(true);
                        pinchDistance = d;
                    } else if (d * PINCH_STEP < pinchDistance) {
                        CameraEngine.handleZoom(false);
                        pinchDistance = d;
                    }
                } else if (!pinching && downEvent != null) {
                    float dx = event.getX() - downEvent.getX(), dy = event.getY() - downEvent.getY();
                    // Compared squared to skip a square root; once past the slop, every later move
                    // posts event 1 with its own copy of the move.
                    if (dragging || dx * dx + dy * dy > touchSlop * touchSlop) {
                        dragging = true;
                        EventBus.getDefault().post(new MagicViewEvent(1, downEvent, MotionEvent.obtain(event)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger after a pinch posts nothing.
                if (downEvent != null && !pinching) {
                    if (dragging) {
                        EventBus.getDefault().post(new MagicViewEvent(2, downEvent, MotionEvent.obtain(event)));
                    } else {
                        MotionEvent tap = MotionEvent.obtain(event);
                        EventBus.getDefault().post(new MagicViewEvent(4, tap));
                        // The same tap copy goes both to event 4 and to manual focus.
                        CameraEngine.getInstance().setManualFocous(tap, false);
                    }
                }
                downEvent = null;
                dragging = false;
                pinching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downEvent = null;
                dragging = false;
                pinching = false;
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent e) {
        // Uses the first two pointers only.
        float x = e.getX(0) - e.getX(1), y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // ---- GL ----

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] tex = new int[1];
        // Runs on each new GL context, so a fresh external texture is made every time.
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = OpenGlUtils.link(VERTEX, FRAGMENT);
        quad = OpenGlUtils.floats(QUAD);
        SurfaceTexture st = surfaceTexture;
        if (st != null) {
            try {
                // A detached texture from openCamera is attached here to the new texture id.
                st.attachToGLContext(textureId);
            } catch (RuntimeException e) {
                Log.e(TAG, "attachToGLContext", e);
            }
        } else {
            // Without a texture, one is created on the GL thread, then posted to the UI thread,
            // which stores it and calls openCamera so the preview targets it.
            final SurfaceTexture created = new SurfaceTexture(textureId);
            created.setOnFrameAvailableListener(s -> requestRender());
            // The surface is there: the camera is opened (if not yet) and previews into it.
            post(() -> {
                surfaceTexture = created;
                openCamera();
            });
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Event 5 with a null motion event reports the new surface size.
        EventBus.getDefault().post(new MagicViewEvent(5, (MotionEvent) null));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        SurfaceTexture st = surfaceTexture;
        // Until both exist, only the cleared black frame is shown.
        if (st == null || textureId < 0) return;
        try {
            st.updateTexImage();
        } catch (RuntimeException e) {
            // When latching fails, this frame stays black instead of drawing a stale texture.
            return;
        }
        st.getTransformMatrix(stMatrix);
        // Rebuilt on every frame, so a camera switch with a new orientation or front flag applies
        // without a new surface.
        texCoords = OpenGlUtils.floats(OpenGlUtils.textureCoords(sensorOrientation, frontCamera));
        float[] cm = colorMatrix;
        float[] color = new float[16];
        float[] offset = new float[4];
        for (int row = 0; row < 4; row++) {
            // The matrix is 4x5 row-major; GL mat4 is column-major, hence col*4+row. The fifth
            // column holds offsets in 0..255 units, divided by 255 because shader colours run
            // 0..1, so 25.5 adds 0.1.
            for (int col = 0; col < 4; col++) color[col * 4 + row] = cm[row * 5 + col];
            offset[row] = cm[row * 5 + 4] / 255f;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, stMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, false, color, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uOffset"), 1, offset, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uScale"), enableHitchcock ? scaleFact : 1f);
        // Only on or off reaches the shader; the level's size does not matter.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBeauty"), MagicParams.beautyLevel > 0 ? 1f : 0f);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"),
                2f / Math.max(1, surfaceWidth), 2f / Math.max(1, surfaceHeight));
        int pos = GLES20.glGetAttribLocation(program, "aPosition");
        int tc = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(tc);
        GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tc);
    }

    private static Bitmap turn(Bitmap b, int degrees, boolean mirror) {
        // Returns the same bitmap when there is nothing to do; -360 also counts as no turn.
        if (degrees % 360 == 0 && !mirror) return b;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Mirroring comes after the rotation, the same order uprightNv21 uses.
        if (mirror) m.postScale(-1f, 1f);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private static int clamp(float v) {
        // Truncates toward zero inside 0..255.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
