/*
 * Live face tracking for streaming apps: while another app (a live-streaming app) shows the
 * camera, the screen is captured (MediaProjection) and the largest face on it is sent to the
 * gimbal as its tracking target, the way the camera screen sends its own face tracking.
 *
 * The constructor asks the user for the screen capture (request REQUEST_CODE, answered in
 * CameraActivity.onActivityResult and passed on by LiveTrackingDialog to startTracking). The work
 * runs in RecordService, a foreground service, so it goes on while the app is in the background:
 * about ten screen frames a second are searched for faces (android.media.FaceDetector on a
 * small copy) and the face's centre goes out as DeviceControl.gimbalTracking(x, y) on the
 * -1000..1000 scale of the picture (0 = middle); with no face, one (0, 0) stops the following.
 * Meanwhile the camera screen's own tracker takes no frames (ObjectTrackingManager.isBackGround).
 * When the gimbal disconnects, tracking stops and the notification offers to go back to the
 * camera screen, which then learns it ("ble disconnected" = "222").
 */
package com.alnovel.android.smoothcam.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.FaceDetector;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.objecttracking.ObjectTrackingManager;

import java.nio.ByteBuffer;

public class BackgroundFaceDetect {
    private static final String TAG = "BackgroundFaceDetect";
    /** Request code of the screen-capture permission; CameraActivity hands its result to the dialog. */
    public static final int REQUEST_CODE = 115;
    static final String ACTION_START = "start";
    static final String ACTION_STOP = "stop";
    static final String ACTION_BLE_LOST = "ble lost";
    static final String EXTRA_RESULT_CODE = "result code";
    static final String EXTRA_DATA = "data";
    private static final String CAMERA_ACTIVITY = "com.alnovel.android.smoothcam.activity.CameraActivity";

    /** The application context, for the service's intents. */
    private final Context context;

    public BackgroundFaceDetect(Activity activity) {
        context = activity.getApplicationContext();
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** The user allowed the capture: tracking starts in the service. */
    public void startTracking(int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        Intent intent = new Intent(context, RecordService.class).setAction(ACTION_START)
                .putExtra(EXTRA_RESULT_CODE, resultCode).putExtra(EXTRA_DATA, data);
        send(context, intent);
    }

    public void stopTracking(Context context) {
        send(context, new Intent(context, RecordService.class).setAction(ACTION_STOP));
    }

    /** The gimbal is gone: tracking stops and the notification leads back to the camera screen. */
    public void blueToothDisconnected(Context context) {
        send(context, new Intent(context, RecordService.class).setAction(ACTION_BLE_LOST));
    }

    private static void send(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Where a face centred at (cx, cy) lies in a picture width x height, as the gimbal's tracking
     * target: -1000 (left / top edge) .. 1000 (right / bottom edge), 0 in the middle.
     */
    static float[] toGimbalTarget(float cx, float cy, int width, int height) {
        return new float[]{cx * 2000F / width - 1000F, cy * 2000F / height - 1000F};
    }

    /**
     * Foreground service that captures the screen and sends the face to the gimbal. Actions:
     * "start" (with the capture permission's result), "stop", "ble lost".
     */
    public static class RecordService extends Service {
        private static final String CHANNEL_ID = "live_tracking";
        private static final int NOTIFICATION_ID = 115;
        /** Working picture width; the height follows the screen's shape. */
        private static final int WORK_WIDTH = 360;
        private static final long FRAME_INTERVAL_MS = 100;
        private static final int MAX_FACES = 3;

        private MediaProjection projection;
        private VirtualDisplay display;
        private ImageReader reader;
        private HandlerThread thread;
        private long lastFrame;
        private boolean zeroSent;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            String action = intent == null ? null : intent.getAction();
            // Started with startForegroundService: it must go to the foreground whatever it does.
            startForeground(getString(R.string.vlogpart_live_tracking_on), null, ACTION_START.equals(action));
            if (ACTION_START.equals(action)) {
                int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED);
                Intent data = intent.getParcelableExtra(EXTRA_DATA);
                if (!startCapture(resultCode, data)) {
                    finish();
                }
            } else if (ACTION_BLE_LOST.equals(action)) {
                stopCapture();
                Intent back = new Intent().setClassName(this, CAMERA_ACTIVITY)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("ble disconnected", "222");
                PendingIntent open = PendingIntent.getActivity(this, 0, back,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                stopForeground(true);
                nm.notify(NOTIFICATION_ID, notification(getString(R.string.vlogpart_live_tracking_ble_lost), open));
                stopSelf();
            } else {
                finish();
            }
            return START_NOT_STICKY;
        }

        @Override
        public void onDestroy() {
            stopCapture();
            super.onDestroy();
        }

        private void finish() {
            stopCapture();
            stopForeground(true);
            stopSelf();
        }

        private void startForeground(String text, PendingIntent open, boolean capture) {
            Notification n = notification(text, open);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && capture) {
                startForeground(NOTIFICATION_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(NOTIFICATION_ID, n);
            }
        }

        private Notification notification(String text, PendingIntent open) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.vlogpart_live_tracking), NotificationManager.IMPORTANCE_LOW));
            }
            NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.vlogpart_live_tracking))
                    .setContentText(text)
                    .setAutoCancel(open != null);
            if (open != null) {
                b.setContentIntent(open);
            }
            return b.build();
        }

        private boolean startCapture(int resultCode, Intent data) {
            stopCapture();
            if (resultCode != Activity.RESULT_OK || data == null) {
                return false;
            }
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                return false;
            }
            thread = new HandlerThread("live-tracking");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            final MediaProjection current = projection;
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (projection == current) {
                        finish();
                    }
                }
            }, handler);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int w = WORK_WIDTH;
            int h = Math.max(2, Math.round((float) metrics.heightPixels * WORK_WIDTH / Math.max(1, metrics.widthPixels)));
            reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2);
            reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader r) {
                    onFrame(r);
                }
            }, handler);
            display = projection.createVirtualDisplay("live-tracking", w, h, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
            ObjectTrackingManager.isBackGround = true;
            zeroSent = false;
            return true;
        }

        private void stopCapture() {
            boolean wasTracking = projection != null;
            if (display != null) {
                display.release();
                display = null;
            }
            if (projection != null) {
                MediaProjection p = projection;
                projection = null;
                p.stop();
            }
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (thread != null) {
                thread.quitSafely();
                thread = null;
            }
            ObjectTrackingManager.isBackGround = false;
            if (wasTracking) {
                DeviceControl.gimbalTracking(0, 0);
            }
        }

        private void onFrame(ImageReader r) {
            Image image;
            try {
                image = r.acquireLatestImage();
            } catch (IllegalStateException e) {
                return;
            }
            if (image == null) {
                return;
            }
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastFrame < FRAME_INTERVAL_MS) {
                    return;
                }
                lastFrame = now;
                Bitmap picture = toBitmap(image);
                float[] target = findFace(picture);
                if (target != null) {
                    zeroSent = false;
                    DeviceControl.gimbalTracking(target[0], target[1]);
                } else if (!zeroSent) {
                    zeroSent = true;
                    DeviceControl.gimbalTracking(0, 0);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "frame not searched", e);
            } finally {
                image.close();
            }
        }

        private static Bitmap toBitmap(Image image) {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowPadding = plane.getRowStride() - pixelStride * image.getWidth();
            Bitmap padded = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride, image.getHeight(),
                    Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            return Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        }

        /** The largest face's target, or null when there is none. */
        static float[] findFace(Bitmap picture) {
            int w = picture.getWidth() & ~1; // FaceDetector needs an even width
            int h = picture.getHeight();
            Bitmap rgb = Bitmap.createBitmap(picture, 0, 0, w, h).copy(Bitmap.Config.RGB_565, false);
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
            int found = new FaceDetector(w, h, MAX_FACES).findFaces(rgb, faces);
            FaceDetector.Face biggest = null;
            for (int i = 0; i < found; i++) {
                if (faces[i] != null && (biggest == null || faces[i].eyesDistance() > biggest.eyesDistance())) {
                    biggest = faces[i];
                }
            }
            if (biggest == null) {
                return null;
            }
            PointF mid = new PointF();
            biggest.getMidPoint(mid);
            return toGimbalTarget(mid.x, mid.y, w, h);
        }
    }
}
