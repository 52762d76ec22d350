/*
 * Static helpers that read device media through MediaMetadataRetriever and MediaStore. They
 * produce first-frame and three-frame preview bitmaps, fill VideoInfo with clip metadata, read a
 * duration, scan for MP3 files and format a millisecond time. Both getVideoInfo overloads reuse
 * one static retriever, and each call replaces its data source. The bitmap and length helpers
 * create and release their own retriever. getmusic also leaves its results in the static list and
 * the last row it read in song.
 */
package com.alnovel.android.smoothcam.editor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import utils.video.media.VideoInfo;

public class VideoUtils {

    public static VideoInfo song;
    /**
     * Replaced by a new list on each getmusic call, holding only the rows that passed its filters.
     */
    public static List<VideoInfo> list;



    /**
     * Shared by both getVideoInfo overloads, so each call overwrites the data source set by the
     * previous one.
     */
    private static MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * 提取视频第一帧
     *
     * @param path 视频路径
     * @return bitmap
     */
    public static Bitmap getFirstBitmap(String path) {
        // Uses its own retriever, released before returning. OPTION_CLOSEST at time 0 asks for the
        // frame nearest the start, not just the nearest sync frame.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * 获取视频信息
     *
     * @param path 视频路径
     * @return VideoInfo
     */
    public static VideoInfo getVideoInfo(Context context, Uri path) {
        VideoInfo videoInfo = new VideoInfo();
        // Reads a content or file Uri through the context; the stored path is only Uri.getPath(),
        // the path component of that Uri.
        metadataRetriever.setDataSource(context, path);
        String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        videoInfo.path = path.getPath();
        videoInfo.uuid = UUID.randomUUID();
        // Integer.parseInt throws NumberFormatException on a null value, so a source missing any
        // of these four keys fails the whole call. Unlike the String overload, bitRate and
        // frameRate keep their defaults here.
        videoInfo.rotation = Integer.parseInt(rotation);
        videoInfo.width = Integer.parseInt(width);
        videoInfo.height = Integer.parseInt(height);
        videoInfo.duration = Integer.parseInt(duration);
        return videoInfo;
    }

    /**
     * 获取视频信息
     *
     * @param path 视频路径
     * @return VideoInfo
     */
    public static VideoInfo getVideoInfo(String path) {
        VideoInfo videoInfo = new VideoInfo();
        metadataRetriever.setDataSource(path);
        String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        videoInfo.path = path;
        videoInfo.uuid = UUID.randomUUID();
        videoInfo.rotation = Integer.parseInt(rotation);
        videoInfo.width = Integer.parseInt(width);
        videoInfo.height = Integer.parseInt(height);
        videoInfo.duration = Integer.parseInt(duration);
        // Bit rate (bits/s) and frame rate, for the exports that keep the clip's.
        String bitRate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        String frames = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        // A missing bitrate key becomes 0 rather than throwing.
        videoInfo.bitRate = bitRate == null ? 0 : Integer.parseInt(bitRate);
        // Frames per second are the frame count divided by the duration in seconds, rounded: 300
        // frames over 10000 ms gives 30, and 299 over 10010 ms gives 29.87, which rounds to 30. A
        // missing count or a non-positive duration gives 0.
        videoInfo.frameRate = frames == null || videoInfo.duration <= 0 ? 0 : Math.round(Long.parseLong(frames) * 1000f / videoInfo.duration);
        return videoInfo;
    }

    /**
     * 获取视频时长
     *
     * @param path 视频路径
     * @return 视频时长
     */
    public static long getVideoLength(String path) throws IOException {
        // Returns milliseconds, or 0 when the duration key is missing; the IOException comes from
        // release(), which this method lets propagate.
        long duration = 0L;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        mmr.release();
        mmr = null;
        if (time != null) {
            duration = Long.parseLong(time);
        }
        return duration;
    }

    /**
     * 获取手机音乐
     */
    public static List<VideoInfo> getmusic(Context context) {
        list = new ArrayList();

        // Queries all columns of external audio, sorted by title_key.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,null,null,"title_key");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                song = new VideoInfo();
                String Audioname = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.DISPLAY_NAME));

                String singer = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.AudioColumns.ARTIST));

                song.path = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.AudioColumns.DATA));

                song.duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.AudioColumns.DURATION));

                long Audiosize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                song.name = Audioname;
                // Keeps only rows whose display name ends in "mp3" in any letter case and whose
                // size is over 800000 bytes.
                if (Audioname != null) {
                    String fileName = Audioname.toLowerCase();
                    if (fileName.endsWith("mp3")) {
                        song.singer = singer;

                        if (Audiosize > 800000) {

                            // "Artist-Title.mp3" gives singer "Artist" and name "Title.mp3".
                            // Spaces around the dash are kept, and any text after a second dash is
                            // dropped.
                            if (Audioname.contains("-")) {
                                String result[] = Audioname.split("-");
                                song.singer = result[0];
                                song.name = result[1];
                            } else {

                                song.name = Audioname;
                            }
                            list.add(song);
                        }
                    }
                }

            }
            cursor.close();
        }
        return list;
    }

    /**
     * Formats milliseconds as two two-digit fields: whole minutes within the hour, then the
     * remaining seconds. For example, 125000 becomes 125 s, which gives "02:05"; 3725000 becomes
     * 3725 % 3600 = 125, so the hours are dropped and it also gives "02:05".
     */
    public static String parseTime(int mss) {
        int hours = ((mss / 1000) % (60 * 60)) / 60;
        int minutes = ((mss / 1000) % (60 * 60)) % 60;
        return (hours < 10 ? "0" + hours : hours + "") + ":" + (minutes < 10 ? "0" + minutes : minutes + "");
    }

    /**
     * 获取视频各某一个点的bitmap 只是0s 上半部分 下半部分
     */
    public static Bitmap videoToBitmap(String url) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(url);
        // Whole seconds, truncated: 9500 ms gives 9, and a missing duration key throws
        // NumberFormatException.
        int totalTime = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        // 取视频的开始帧，中间帧，结尾帧，拼成一张图显示出来
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i <= totalTime; i++) {
            // Grabs frames only at the start, middle and last whole second. A totalTime of 9
            // samples seconds 0, 4 and 9, and any frame that fails to decode is skipped.
            if (i == 0 || i == Math.ceil(totalTime / 2) || i == totalTime) {
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(i * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        }
        // release() declares IOException on newer SDKs; a failed release leaves nothing to undo.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
        // 取最大高度为 bitmap高，所有宽度之和为bitmap宽，形成一张拼接图片
        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();
        // The canvas is as wide as all frames together and as tall as the tallest: three 640x360
        // frames give 1920x360.
        for (int i = 1; i < bitmaps.size(); i++) {
            if (height < bitmaps.get(i).getHeight()) {
                height = bitmaps.get(i).getHeight();
            }
            width += bitmaps.get(i).getWidth();
        }
        Bitmap bt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //复制位图
        Canvas canvas = new Canvas(bt);
        Paint paint = new Paint();
        // The first frame is drawn at x 0. Each later frame's own width is added to d before it is
        // drawn, so frames 640 px wide land at 0, 640 and 1280.
        int d = 0;
        canvas.drawBitmap(bitmaps.get(0), 0, 0, paint);
        //图片合成
        for (int i = 1; i < bitmaps.size(); i++) {
            d += bitmaps.get(i).getWidth();
            canvas.drawBitmap(bitmaps.get(i), d, 0, paint);
        }
        return bt;
    }


}
