/*
 * Stand-in for the phone's cameras under Robolectric (test scope). install(context) makes the
 * phone: a back camera (sensor turned 90 degrees) and a front one (270) for the Camera1 API and
 * for Camera2 (ids "0" and "1"), with the sizes, zoom, flash, focus and exposure parameters a
 * phone camera reports (StandInCamera), and an H.264 encoder whose output StandInMediaMuxer and
 * StandInMediaRecorder turn into real MP4 files. What the cameras see is a made-up scene: sky
 * over grass with a yellow square that moves left and right (4 s a sweep), so tracking has
 * something to follow, and, when a person is there (person), a face (skin, two eyes, a mouth) on the
 * grass that sways left and right (6 s a sweep), for the face detector (StandInFaceDetector), all around the phone: cells of the sky
 * and grass are a little lighter or darker, and the camera sees the part of them where the gimbal
 * stand-in points it (its yaw), the sky up as the phone is held (its accelerometer), so shots taken
 * as the gimbal turns overlap (a panorama). feedFrame() makes one preview frame of it (NV21) and hands it to every
 * previewing camera (into the app's own callback buffers) and to every running MediaRecorder;
 * startFeeding() does so 30 times a second on the main looper (idleFor moves it on). The shadows
 * (StandInCamera, StandInMediaRecorder, StandInMediaMuxer, StandInYuvImage) are on in
 * src/test/resources/robolectric.properties; the first three act as Robolectric's own until
 * install is called in the running test.
 */
package com.alnovel.android.smoothcam.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraStandIn {
    /** Preview frames a second, and the camera's clock: frame n is taken at n / FRAME_RATE s. */
    public static final int FRAME_RATE = 30;
    /** A person stands in the scene, facing the camera (off unless a test or the start puts one there). */
    public static volatile boolean person;
    /** How far the person sways left and right of the middle (a part of the picture's width); 0: stands still in the middle of the picture. */
    public static volatile float sway;
    /** The yellow square moves across the picture (off: only the sky and grass, which stay where the world is). */
    public static volatile boolean square;
    public static final int SKY = 0xff2860c8, GRASS = 0xff30a040, SQUARE = 0xfff0d828, SKIN = 0xffe8b890, EYE = 0xff202020;
    /** Distance of the face's eyes, as a part of the upright picture's shorter side; the face is two of it wide. */
    public static final float EYES_DISTANCE = 0.12f;
    /** Side of the square, as a part of the upright picture's shorter side. */
    public static final float SQUARE_SIDE = 0.2f;
    /** Key the stand-in encoder puts in its output format: its samples are raw NV12 frames. */
    static final String RAW_FRAMES = "x-standin-raw-frames";
    /** The largest frame the stand-in encoder takes: NV12 of 1920x1088 (the cameras' largest video size). */
    private static final int MAX_ENCODER_FRAME = 1920 * 1088 * 3 / 2;
    private static final int[] ORIENTATION = {90, 270};
    /** The lens' view angle (degrees) across the picture's longer side. */
    private static final float VIEW_LONG = 66.1f;
    /** The scene's cells: their side in degrees, and how much lighter or darker each one is. */
    private static final float CELL = 2f;
    private static final int TEXTURE = 20;

    static final List<StandInCamera> previewing = new CopyOnWriteArrayList<>();
    static final List<StandInMediaRecorder> recording = new CopyOnWriteArrayList<>();
    private static Object installedFor;
    private static long frame;
    private static Runnable ticker;
    /** Degrees the phone is turned from upright (0, 90: its right side up, 180, 270), as its accelerometer says. */
    private static volatile int hold;
    private static SensorEventListener holdListener;

    private CameraStandIn() {
    }

    /** Makes the phone's cameras for the running test (or start); call before the camera is opened. */
    public static void install(Context context) {
        stopFeeding();
        person = false;
        sway = 0.25f;
        square = true;
        installedFor = RuntimeEnvironment.getApplication();
        frame = 0;
        watchHold(context);
        previewing.clear();
        recording.clear();
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = ORIENTATION[id];
            ShadowCamera.addCameraInfo(id, info);
        }
        PackageManager pm = context.getPackageManager();
        for (String feature : new String[]{PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_ANY,
                PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_AUTOFOCUS,
                PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(pm).setSystemFeature(feature, true);
        }
        // The recorder's quality profiles of each camera (MP4, H.264 at 30 fps, AAC): 480p, 720p, 1080p.
        ShadowCamcorderProfile.reset();
        int[][] qualities = {{CamcorderProfile.QUALITY_LOW, 720, 480}, {CamcorderProfile.QUALITY_480P, 720, 480},
                {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_1080P, 1920, 1080},
                {CamcorderProfile.QUALITY_HIGH, 1920, 1080}};
        for (int id = 0; id < 2; id++) {
            for (int[] q : qualities) {
                ShadowCamcorderProfile.addProfile(id, q[0], ShadowCamcorderProfile.createProfile(30, q[0],
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, q[1] * q[2] * 8,
                        FRAME_RATE, q[1], q[2], MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
            }
        }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(MAX_ENCODER_FRAME, MAX_ENCODER_FRAME, new RawEncoder()));
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (manager.getCameraIdList().length == 0) {
                for (int id = 0; id < 2; id++) {
                    CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
                    shadowOf(c).set(CameraCharacteristics.LENS_FACING, id == 0
                            ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
                    shadowOf(c).set(CameraCharacteristics.SENSOR_ORIENTATION, ORIENTATION[id]);
                    shadowOf(manager).addCamera(String.valueOf(id), c);
                }
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether install was called in the running test (each test has its own application). */
    static boolean installed() {
        return installedFor != null && installedFor == RuntimeEnvironment.getApplication();
    }

    /** Makes the next frame and hands it to the previewing cameras and running recorders; how many took it. */
    public static int feedFrame() {
        long n = frame++;
        int fed = 0;
        for (StandInCamera camera : previewing) {
            if (camera.deliver(n)) fed++;
        }
        for (StandInMediaRecorder recorder : recording) {
            if (recorder.offer(n)) fed++;
        }
        return fed;
    }

    /** Feeds FRAME_RATE frames a second on the main looper until stopFeeding (or the next install). */
    public static void startFeeding() {
        if (ticker != null) return;
        final Handler main = new Handler(Looper.getMainLooper());
        ticker = new Runnable() {
            @Override
            public void run() {
                if (ticker != this) return;
                feedFrame();
                main.postDelayed(this, 1000 / FRAME_RATE);
            }
        };
        main.post(ticker);
    }

    public static void stopFeeding() {
        ticker = null;
    }

    /** The frame the cameras see now: the number of frames made so far. */
    public static long currentFrame() {
        return frame;
    }

    /** Centre of the square at frame n (a fraction: between frames), as parts of the upright picture's width and height. */
    public static float[] squareCentre(double n) {
        double t = n / (double) FRAME_RATE;
        return new float[]{(float) (0.5 + 0.3 * Math.sin(2 * Math.PI * t / 4)), 0.3f};
    }

    /** Centre of the face at frame n (1.2 eye distances below it: 0.2 under the eyes), as parts of the width and height. */
    public static float[] faceCentre(double n) {
        double t = n / (double) FRAME_RATE;
        return new float[]{(float) (0.5 + sway * Math.sin(2 * Math.PI * t / 6)), sway == 0 ? 0.5f : 0.7f};
    }

    /** The sensor's orientation of a Camera1 id (as installed; setDisplayOrientation leaves it). */
    static int orientation(int cameraId) {
        return ORIENTATION[cameraId == 1 ? 1 : 0];
    }

    /** Follows the phone's accelerometer (its events, also when it is added later) for the way the phone is held. */
    private static void watchHold(Context context) {
        hold = 0;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        holdListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent e) {
                if (holdListener != this || e.sensor == null || e.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
                float x = e.values[0], y = e.values[1];
                hold = Math.abs(x) > Math.abs(y) ? (x > 0 ? 90 : 270) : (y >= 0 ? 0 : 180);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sm.registerListener(holdListener, accelerometer != null ? accelerometer : ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** Where the camera points: the gimbal stand-in's yaw (degrees), 0 without one. */
    private static float yaw() {
        GimbalStandIn gimbal = GimbalStandIn.current();
        return gimbal == null ? 0 : gimbal.yaw;
    }

    /** Colour of the scene at (x, y) of a w x h upright picture with the square centred at c, the face at f, the camera turned to yaw. */
    private static int colourAt(int x, int y, int w, int h, float[] c, float[] f, float yaw) {
        float half = SQUARE_SIDE * Math.min(w, h) / 2;
        if (square && Math.abs(x - c[0] * w) < half && Math.abs(y - c[1] * h) < half) return SQUARE;
        float e = EYES_DISTANCE * Math.min(w, h), fx = (x - f[0] * w) / e, fy = (y - f[1] * h) / e;
        if (person && fx * fx + fy * fy / 1.44f < 1) {   // the face: an oval one eye distance wide each side, 1.2 high
            float ex = Math.abs(fx) - 0.5f, ey = fy + 0.2f;
            if (ex * ex + ey * ey < 0.13f * 0.13f) return EYE;
            return Math.abs(fx) < 0.35f && Math.abs(fy - 0.55f) < 0.07f ? EYE : SKIN;
        }
        // the pixel's direction from the picture's centre, as the phone is held: right and up in the world
        float du = x - w / 2f, dv = y - h / 2f;
        float right = hold == 90 ? dv : hold == 270 ? -dv : hold == 180 ? -du : du;
        float up = hold == 90 ? du : hold == 270 ? -du : hold == 180 ? dv : -dv;
        int base = up > 0 ? SKY : GRASS;
        float degrees = VIEW_LONG / Math.max(w, h);
        int cx = (int) Math.floor((yaw + right * degrees) / CELL);
        int cy = (int) Math.floor(up * degrees / CELL);
        int hash = cx * 73856093 ^ cy * 19349663;
        hash ^= hash >>> 13;
        hash *= 0x5bd1e995;
        hash ^= hash >>> 15;
        int d = (hash & 1) == 0 ? TEXTURE : -TEXTURE;
        return 0xff000000 | clamp(((base >> 16) & 0xff) + d) << 16 | clamp(((base >> 8) & 0xff) + d) << 8 | clamp((base & 0xff) + d);
    }

    /** Where sensor pixel (sx, sy) of a w x h frame lands when the frame is turned upright. */
    private static int uprightX(int sx, int sy, int w, int h, int orientation) {
        switch (orientation) {
            case 90: return h - 1 - sy;
            case 180: return w - 1 - sx;
            case 270: return sy;
            default: return sx;
        }
    }

    private static int uprightY(int sx, int sy, int w, int h, int orientation) {
        switch (orientation) {
            case 90: return sx;
            case 180: return h - 1 - sy;
            case 270: return w - 1 - sx;
            default: return sy;
        }
    }

    /** Frame n as the sensor (turned by orientation) gives it: w x h NV21, full-range BT.601. */
    static byte[] nv21(double n, int w, int h, int orientation) {
        boolean turn = orientation == 90 || orientation == 270;
        int uw = turn ? h : w, uh = turn ? w : h;
        float[] c = squareCentre(n), f = faceCentre(n);
        float yaw = yaw();
        byte[] out = new byte[w * h * 3 / 2];
        for (int sy = 0; sy < h; sy++) {
            for (int sx = 0; sx < w; sx++) {
                int argb = colourAt(uprightX(sx, sy, w, h, orientation), uprightY(sx, sy, w, h, orientation), uw, uh, c, f, yaw);
                int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
                out[sy * w + sx] = (byte) clamp(0.299f * r + 0.587f * g + 0.114f * b);
                if (((sx | sy) & 1) == 0) {
                    int i = w * h + (sy / 2) * w + sx;
                    out[i] = (byte) clamp(0.5f * r - 0.419f * g - 0.081f * b + 128);
                    out[i + 1] = (byte) clamp(-0.169f * r - 0.331f * g + 0.5f * b + 128);
                }
            }
        }
        return out;
    }

    /**
     * A JPEG of the scene now, taken at w x h by the camera of cameraId and turned clockwise by
     * rotation (the parameters' rotation, which this phone applies to the pixels).
     */
    static byte[] jpeg(int w, int h, int cameraId, int rotation) {
        int orientation = orientation(cameraId);
        boolean turnSensor = orientation == 90 || orientation == 270;
        int uw = turnSensor ? h : w, uh = turnSensor ? w : h;
        boolean turn = rotation == 90 || rotation == 270;
        int ow = turn ? h : w, oh = turn ? w : h;
        float[] c = squareCentre(frame), f = faceCentre(frame);
        float yaw = yaw();
        int[] argb = new int[ow * oh];
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                // The sensor pixel that lands at (x, y) when the picture is turned by rotation.
                int sx, sy;
                switch (rotation) {
                    case 90: sx = y; sy = h - 1 - x; break;
                    case 180: sx = w - 1 - x; sy = h - 1 - y; break;
                    case 270: sx = w - 1 - y; sy = x; break;
                    default: sx = x; sy = y;
                }
                argb[y * ow + x] = colourAt(uprightX(sx, sy, w, h, orientation), uprightY(sx, sy, w, h, orientation), uw, uh, c, f, yaw);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, ow, oh, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
    }

    /** The phone's parameters for a camera: what the Camera1 driver reports and starts with. */
    static void phoneParameters(Camera.Parameters p, int cameraId) {
        boolean back = cameraId != 1;
        p.set("preview-size-values", back
                ? "1920x1080,1440x1080,1280x720,960x720,960x540,864x480,720x480,640x480,640x360,352x288,320x240,176x144"
                : "1920x1080,1280x720,960x540,640x480,640x360,320x240");
        p.set("preview-size", "1920x1080");
        p.set("preview-format-values", "yuv420sp,yuv420p");
        p.set("preview-format", "yuv420sp");
        p.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
        p.set("preview-fps-range", "15000,30000");
        p.set("preview-frame-rate-values", "15,24,30");
        p.set("preview-frame-rate", FRAME_RATE);
        p.set("picture-size-values", back
                ? "4000x3000,4000x2250,3264x2448,3264x1836,2560x1440,1920x1080,1280x720,640x480"
                : "3264x2448,3264x1836,1920x1080,1280x720,640x480");
        p.set("picture-size", back ? "4000x3000" : "3264x2448");
        p.set("picture-format-values", "jpeg");
        p.set("picture-format", "jpeg");
        p.set("jpeg-quality", 95);
        p.set("video-size-values", "1920x1080,1280x720,960x540,720x480,640x480,640x360");
        p.set("video-size", "1920x1080");
        p.set("preferred-preview-size-for-video", "1920x1080");
        p.set("video-stabilization-supported", "true");
        p.set("video-stabilization", "false");
        p.set("focus-mode-values", back ? "auto,infinity,macro,continuous-video,continuous-picture" : "fixed");
        p.set("focus-mode", back ? "continuous-picture" : "fixed");
        p.set("max-num-focus-areas", back ? 1 : 0);
        p.set("max-num-metering-areas", 1);
        if (back) {
            p.set("flash-mode-values", "off,auto,on,torch,red-eye");
            p.set("flash-mode", "off");
        } else {
            p.remove("flash-mode-values");
            p.remove("flash-mode");
        }
        StringBuilder ratios = new StringBuilder("100");
        for (int i = 1; i <= 30; i++) ratios.append(',').append(100 + i * 10);
        p.set("zoom-supported", back ? "true" : "false");
        p.set("smooth-zoom-supported", back ? "true" : "false");
        p.set("max-zoom", back ? 30 : 0);
        p.set("zoom-ratios", back ? ratios.toString() : "100");
        p.set("zoom", 0);
        p.set("exposure-compensation", 0);
        p.set("max-exposure-compensation", 12);
        p.set("min-exposure-compensation", -12);
        p.set("exposure-compensation-step", "0.166667");
        p.set("auto-exposure-lock-supported", "true");
        p.set("auto-whitebalance-lock-supported", "true");
        p.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
        p.set("whitebalance", "auto");
        p.set("scene-mode-values", back ? "auto,hdr,night,portrait,landscape,sports" : "auto,night,portrait");
        p.set("scene-mode", "auto");
        p.set("effect-values", "none,mono,negative,sepia");
        p.set("effect", "none");
        p.set("antibanding-values", "off,50hz,60hz,auto");
        p.set("antibanding", "auto");
        p.set("iso-values", "auto,100,200,400,800,1600");
        p.set("iso", "auto");
        p.set("max-num-detected-faces-hw", 5);
        p.set("focal-length", back ? "4.38" : "2.95");
        p.set("horizontal-view-angle", back ? "66.1" : "78.0");
        p.set("vertical-view-angle", back ? "51.5" : "63.0");
        p.set("rotation", 0);
    }

    /** The encoder: hands each input frame on as it is; StandInMediaMuxer makes the real file. */
    private static final class RawEncoder implements ShadowMediaCodec.CodecConfig.Codec {
        @Override
        public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
            out.put(in);
        }

        @Override
        public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
            format.setInteger(RAW_FRAMES, 1);
        }
    }
}
