package com.alnovel.android.smoothcam.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.alnovel.android.smoothcam.config.CameraConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Media files of the app: pictures written to their files (turned to the phone's angle), and the
 * media store told about new files so that galleries list them.
 */
public class FileOpration {
    static final int JPEG_QUALITY = 95;

    /**
     * Tells the media store about every picture and video in the app's media folders.
     */
    public static void scanFile(Context context) {
        List<String> paths = new ArrayList<>();
        for (String folder : CameraConstants.MediaFolder(2)) {
            File[] files = new File(folder).listFiles();
            if (files == null) continue;
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".mp4"))) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
    }

    /** Tells the media store about one new file. */
    public static void scanFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Writes a JPEG from the camera to path, turned by rotation degrees (0, 90, 180, 270). Data
     * that can't be decoded is written as it came. Returns false when the file could not be
     * written.
     */
    public static boolean savePicture(byte[] jpeg, int rotation, String path) {
        if (jpeg == null || path == null) return false;
        byte[] out = jpeg;
        if (rotation % 360 != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bitmap != null) {
                out = compress(rotate(bitmap, rotation));
            }
        }
        return write(out, path);
    }

    /**
     * Writes a picture as a JPEG to path, turned by rotation degrees.
     */
    public static boolean saveBitmap(Bitmap bitmap, int rotation, String path) {
        if (bitmap == null || path == null) return false;
        return write(compress(rotate(bitmap, rotation)), path);
    }

    static Bitmap rotate(Bitmap bitmap, int rotation) {
        if (rotation % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        return stream.toByteArray();
    }

    private static boolean write(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
