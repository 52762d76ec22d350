/*
 * Static helpers behind a camera screen. They scan TextureMovieEncoder.default_path and its pano
 * subfolder for app-named photos and videos, sort them newest first by the timestamp in their
 * names, and build album beans and new output paths in that same name format. Most other methods
 * turn stored preferences and CameraActivity state into MyItem rows for the settings panel, mode
 * strips, gimbal follow modes and resolution pickers, with icon lookups keyed by the same codes.
 * State is shared through static fields: getPictures and getVideos refill mPicList and mVidList,
 * and the resolution builders refill supportVideoSizes and supportPhotoSizes in row order. The
 * static preference must be set by getCameraSettings, getCameraItemSettings or loadSize(Context,
 * boolean) before getVideoResolution or getGimbalItemSettings reads it.
 */
package com.alnovel.android.smoothcam.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.adapter.FilterAdapter;
import com.alnovel.android.smoothcam.bean.AlbumPhotoBean;
import com.alnovel.android.smoothcam.bean.FilterBean;
import com.alnovel.android.smoothcam.bean.MyItem;
import com.alnovel.android.smoothcam.bean.Title;
import com.alnovel.android.smoothcam.function.publictool.Style;
import com.alnovel.android.smoothcam.tool.VedioSizeTool;
import com.alnovel.android.smoothcam.util.ColorFilterChooser;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;
import com.ixnono.magicfilter.filter.helper.MagicFilterType;
import com.ixnono.magicfilter.utils.MagicParams;
import com.ixnono.magicfilter.utils.Size;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import utils.io.MediaScanner;
import utils.string.MD5;
import utils.sys.DateUtil;
import utils.sys.MediaUtil;
import utils.sys.TimeUtil;

/**
 * Holds only static members, so every caller shares the same lists and preference handle; several
 * methods below depend on which of the others ran before them.
 */
public class CameraConstants {
    /**
     * Device flags read when gimbal rows are built: either one adds an extra speed row in
     * getGimbalItemSettings, and only isS7pro adds the FPV row in getGimbalSettings. They are
     * volatile, so a write made on another thread is seen here.
     */
    public static volatile boolean isS7;
    public static volatile boolean isS7pro;

    /**
     * Capture mode codes compared against CameraActivity.mode. getNewOutputMediaFile tests the
     * literals 3, 4, 5 and 34, which equal MODE_DELAY, MODE_SLOW, MODE_PANO and MODE_SMART_FOLLOW.
     */
    public static final int MODE_PIC = 1;
    public static final int MODE_VIDEO = 2;
    public static final int MODE_DELAY = 3;
    public static final int MODE_SLOW = 4;
    /**
     * Each pano mode number equals the count of values in its rotation table before the final 0.
     * MODE_PANO_5 matches the five values of PANO_ROTATE_180_DEGREE, and MODE_PANO_9 matches the
     * nine pairs of the grid tables. MODE_PANO is a second name for the same value, 5.
     */
    public static final int MODE_PANO_5 = 5;
    public static final int MODE_PANO_9 = 9;
    public static final int MODE_PANO = 5;

    public static final String FIRMWARE_DEST_DIR = "releaseversion";
    public static final String FIRMWARE_PREF = "firmware";
    public static final int MODE_SMART_FOLLOW = 34;
    private static final String TAG = "CameraConstants";
    /**
     * Default device count. setDevicesSize changes it, and getIdByIndex reads it to choose between
     * its two index mappings.
     */
    public static int DEVICES_SIZE = 5;
    public static final String WHITE_BALANCE_INDEX = "white balance index";//白平衡
    public static final String FLASH_INDEX = "flash index"; //设置闪光灯状态
    public static final String GIMBAL_SCENE_MODE_INDEX = "gimbal scene mode index";//云台拍摄模式
    public static final String FILTER_INDEX = "filter index";
    public static final String RESOLUTION_PHOTO_INDEX = "resolution photo index";
    public static final String RESOLUTION_VIDEO_INDEX = "resolution video index";
    public static final String KEY_CONNECTED_S7_ADDRESS = "latest connected s7 address";

    public static final String S7_NAME = "STABILIZER";
    public static final String SMART_SHOOT_PIC_NAME = "smartFollow";
    public static final String MANUFACTURE_TAG_S7 = "MS700";
    /**
     * Built from bytes with the default charset, which is UTF-8 on Android. Every byte here is
     * below 0x80, so each one becomes a single char with the same value.
     */
    public static final String MANUFACTURE_TAG_S7PRO = new String(new byte[]{
            0x02, 0x00, 0x4A
    });
    public static final String MANUFACTURE_TAG_S5PRO = new String(new byte[]{
            0x02, 0x00, 0x22
    });
    /**
     * Relative root that getServerDir and getServerPath put in front of every firmware path they
     * build.
     */
    private static final String FIRMWARE_ROOT_DIR = "./firmware/";
    public static final HashMap<String, String> BLEDeviceManufactureMap = new HashMap<>();
    /**
     * Rotation step tables for pano capture. Each table lists one rising value per shot and then
     * ends with an extra 0; this one has five values, from -650 to 650.
     */
    public static final int[] PANO_ROTATE_180_DEGREE = {-650, -350, 0, 350, 650, 0};
    /**
     * Portrait tables use finer steps. This one climbs by 200 from -650 to 1150, giving ten values
     * to match MODE_PANO_180_PORTRAIT = 10. The _13 table climbs by 150 over the same span, giving
     * thirteen values for MODE_PANO_180_PORTRAIT_13.
     */
    public static final int[] PANO_ROTATE_180_DEGREE_PORTRAIT = {-650, -450, -250, -50, 150, 350, 550, 750, 950, 1150, 0};
    public static final int[] PANO_ROTATE_180_DEGREE_PORTRAIT_13 = {-650, -500, -350, -200, -50, 100, 250, 400, 550, 700, 850, 1000, 1150, 0};
    public static final int[] PANO_ROTATE_ROLL = {-450, -100, 0, 400, 600, 0};
    /**
     * Both 330 tables hold eight values, which matches MODE_PANO_8. The S7 portrait tables climb
     * by 200 and by 150 from -700 to 2300, giving sixteen and twenty-one values for
     * MODE_PANO_330_PORTRAIT and MODE_PANO_330_PORTRAIT_21.
     */
    public static final int[] PANO_ROTATE_330_DEGREE = {-1100, -875, -525, -175, 175, 525, 875, 1100, 0};
    public static final int[] PANO_ROTATE_330_DEGREE_S7 = {-700, -350, 0, 350, 700, 900, 1100, 1300, 0};
    public static final int[] PANO_ROTATE_330_DEGREE_S7_PORTRAIT = {-700, -500, -300, -100, 100, 300, 500, 700, 900, 1100, 1300, 1500, 1700, 1900, 2100, 2300, 0};
    public static final int[] PANO_ROTATE_330_DEGREE_S7_PORTRAIT_21 = {-700, -550, -400, -250, -100, 50, 200, 350, 500, 650, 800, 950, 1100, 1250, 1400, 1550, 1700, 1850, 2000, 2150, 2300, 0};

    /**
     * Pitch and yaw tables are read as pairs by index and walk a 3x3 grid row by row. Index 0 is
     * pitch -180 with yaw -300, index 4 is the centre 0/0, and index 8 is 180/300. The tenth pair,
     * 0/0, follows the grid.
     */
    public static final int[] PANO_ROTATE_GRID_PITCH_DEGREE = {-180, -180, -180, 0, 0, 0, 180, 180, 180, 0};
    public static final int[] PANO_ROTATE_GRID_YAW_DEGREE = {-300, 0, 300, -300, 0, 300, -300, 0, 300, 0};

    /**
     * The same 3x3 walk with a smaller ±200 spread. The pitch rows run in the opposite order,
     * starting at +200.
     */
    public static final int[] PANO_ROTATE_GRID_PITCH_DEGREE_S7 = {200, 200, 200, 0, 0, 0, -200, -200, -200, 0};
    public static final int[] PANO_ROTATE_GRID_YAW_DEGREE_S7 = {-200, 0, 200, -200, 0, 200, -200, 0, 200, 0};

    public static final int MODE_PANO_180_PORTRAIT = 10;
    public static final int MODE_PANO_330_PORTRAIT = 16;
    public static final int MODE_PANO_180_PORTRAIT_13 = 13;
    public static final int MODE_PANO_330_PORTRAIT_21 = 21;
    public static final int MODE_PANO_8 = 8;

    public static final int MODE_PIC_1 = 1;
    public static final int MODE_PIC_3 = 3;

    public static final int MODE_PIC_5 = 5;

    /**
     * Shared result lists. getPictures and getVideos clear and refill them, then return these same
     * objects, so any list a caller holds changes on the next scan.
     */
    public static ArrayList<String> mPicList = new ArrayList<>();
    public static ArrayList<String> mVidList = new ArrayList<>();

    /**
     * Set by getCameraSettings, getCameraItemSettings and loadSize(Context, boolean).
     * getVideoResolution and getGimbalItemSettings read it without setting it, so one of the
     * setters must run before them.
     */
    private static SharedPreferences preference;
    /**
     * Preference keys. The back and front cameras keep separate picture-size and video-size
     * entries, which the two loadSize methods read.
     */
    public static final String KEY_PREF_DELAY_TIME = "delay_time";
    public static final String KEY_PREF_B_PIC_SIZE = "back_picture_size";
    public static final String KEY_PREF_B_VIDEO_SIZE = "back_video_size";
    public static final String KEY_PREF_F_PIC_SIZE = "front_picture_size";
    public static final String KEY_PREF_F_VIDEO_SIZE = "front_video_size";
    public static final String KEY_PREF_GRIDDING_STATUS = "gridding_status";
    public static final String KEY_PREF_FACE_BEAUTY = "face_beauty";
    public static final String KEY_PREF_SCENE_MODE = "scene_mode";
    public static final String KEY_PREF_PANO_SIZE = "pano_picture_size";
    public static final String KEY_PREF_FACE_DETECT = "face_detect";


    /**
     * Joins the root, product and system with the platform separator. For example, product "p" and
     * system "s" give "./firmware/p/s/".
     */
    public static String getServerDir(String productName, String systemName) {
        return FIRMWARE_ROOT_DIR + productName + File.separator + systemName + File.separator;
    }

    public static String getServerConfigFile(String productName) {
        return productName + ".cfg";
    }

    /**
     * Formats the version as at least two lowercase hex digits: 10 gives "firmware_0a.enc", 255
     * gives "firmware_ff.enc" and 256 gives "firmware_100.enc".
     */
    public static String getServerFirmFile(int version) {
        return "firmware" + String.format("_%02x", version) + ".enc";
    }

    /**
     * Same layout as getServerDir with the file name added at the end, so "p", "s" and "f" give
     * "./firmware/p/s/f".
     */
    public static String getServerPath(String productName, String systemName, String filename) {
        return FIRMWARE_ROOT_DIR + productName + File.separator + systemName + File.separator + filename;
    }



    /**
     * Cache of video beans, looked up by file path through checkVideoExist, so getVideoBean reads
     * each video's duration only once. Beans are added here and are not removed anywhere in this
     * class.
     */
    static ArrayList<AlbumPhotoBean> albumVideoBeans = new ArrayList<>();

    /**
     * Returns num folder paths and creates each folder if it is absent. Index 0 is
     * TextureMovieEncoder.default_path; when num is 2 or more, index 1 is its "pano" subfolder.
     * num must be at least 1, and any slots past index 1 stay null.
     */
    public static String[] MediaFolder(int num) {
        String[] fo = new String[num];
        File file = new File(TextureMovieEncoder.default_path);
        if (!file.exists()) {
            file.mkdirs();
        }
        fo[0] = file.getPath();   //path
        // Video scans pass 1, so the pano folder is neither created nor listed for them; picture
        // scans pass 2.
        if (num == 1) return fo;
        File panoPath = new File(file + File.separator + "pano");
        if (!panoPath.exists()) {
            panoPath.mkdirs();
        }
        fo[1] = panoPath.getPath();   //pano path
        return fo;
    }

    public static String getFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Twenty MagicFilterType values in a fixed order, beginning with NONE.
     */
    public static final MagicFilterType[] types = new MagicFilterType[]{
            MagicFilterType.NONE, MagicFilterType.AMARO, MagicFilterType.BRANNAN, MagicFilterType.BROOKLYN, MagicFilterType.EARLYBIRD,
            MagicFilterType.FREUD, MagicFilterType.HEFE, MagicFilterType.HUDSON, MagicFilterType.INKWELL, MagicFilterType.KEVIN,
            MagicFilterType.N1977, MagicFilterType.NASHVILLE, MagicFilterType.PIXAR, MagicFilterType.RISE, MagicFilterType.SIERRA,
            MagicFilterType.SUTRO, MagicFilterType.TOASTER2, MagicFilterType.VALENCIA, MagicFilterType.WALDEN, MagicFilterType.XPROII
    };

    /**
     * Linear search of the cache by exact path string. Returns null when the path has not been
     * cached yet.
     */
    private static AlbumPhotoBean checkVideoExist(String filePath) {
        for (AlbumPhotoBean albumPhotoBean : albumVideoBeans)
            if (filePath.equals(albumPhotoBean.getFilePath())) return albumPhotoBean;
        return null;
    }

    /**
     * Deletes each listed path in order through MediaScanner. An empty list does nothing.
     */
    public static void deletePanoTempFiles(Context context, List<String> picList) {
        int size = picList.size();
        for (int i = 0; i < size; i++) {
            String filePath = picList.get(i);
            MediaScanner.getInstance(context).deleteFile(filePath);
        }

    }

    /**
     * Merges fresh picture and video beans and sorts them newest first by the timestamp in their
     * names. It is synchronized on the class like the scanners it calls, so the shared lists
     * cannot be refilled in the middle of the merge.
     */
    public static synchronized ArrayList<AlbumPhotoBean> getAllMediaFiles(Context context) {
        ArrayList<AlbumPhotoBean> albumPhotoBeans = new ArrayList<>();
        albumPhotoBeans.addAll(getPicBean(context));
        albumPhotoBeans.addAll(getVideoBean(context));
        Collections.sort(albumPhotoBeans, new Comparator<AlbumPhotoBean>() {
            @Override
            public int compare(AlbumPhotoBean o1, AlbumPhotoBean o2) {
                Long lLeftTime, lRightTime;
                // Names are split on "_" into a date part and a time part. For
                // "12345678_901234abc_q.jpg" the key is 12345678 followed by 901234, which is
                // 12345678901234. Names starting with "JCR" take the key from their second and
                // third parts instead.
                String[] sLeftSplit = o1.getFileName().split("_");
                String[] sRightSplit = o2.getFileName().split("_");
                // A time part shorter than six characters cannot give a key. In that case the left
                // item is reported as the greater one and sorts after the right one.
                if ((sLeftSplit[1].length() < 6) || (sRightSplit[1].length() < 6))
                    return 1;
                try {
                    if (o1.getFileName().startsWith("JCR")) {
                        lLeftTime = Long.valueOf(sLeftSplit[1] + sLeftSplit[2].substring(0, 6));
                    } else {
                        lLeftTime = Long.valueOf(sLeftSplit[0] + sLeftSplit[1].substring(0, 6));
                    }
                    if (o2.getFileName().startsWith("JCR")) {
                        lRightTime = Long.valueOf(sRightSplit[1] + sRightSplit[2].substring(0, 6));
                    } else {
                        lRightTime = Long.valueOf(sRightSplit[0] + sRightSplit[1].substring(0, 6));
                    }
                    // Comparing right against left gives descending order, so the larger key, the
                    // later time, comes first.
                    return lRightTime.compareTo(lLeftTime);
                } catch (Exception e) {
                    return 1;
                }
            }
        });
        return albumPhotoBeans;
    }

    /**
     * Builds a new output path in the media folder that keeps the source file's extension. Returns
     * null when srcPath is null, when the source file is missing, or when the folder cannot be
     * created.
     */
    public static String getBgmVideoOutputPath(String srcPath) {
        if (srcPath == null) return null;

        File srcFile = new File(srcPath);
        if (!srcFile.exists()) return null;

        File file = new File(TextureMovieEncoder.default_path);
        if (!file.exists()) {
            boolean success = file.mkdirs();
            if (!success) {
                Log.i(TAG, "getNewOutputMediaFile: " + TextureMovieEncoder.default_path + "  null");
                return null;
            }
        }
        String fileSuffix = ".mp4";
        // Only a dot after the first character counts as an extension, so a name such as ".x"
        // keeps the ".mp4" default.
        int indexSuffix = srcFile.getName().lastIndexOf(".");
        if (indexSuffix > 0) {
            fileSuffix = srcFile.getName().substring(indexSuffix);
            Log.d(TAG, "getBgmVideoOutputPath: " + fileSuffix);
        }

        // The name is the time string, an underscore, then the first seven characters of the MD5
        // of the current millisecond. Names made within the same time string therefore still
        // differ whenever their milliseconds differ.
        String suffix = TimeUtil.getMediaTime(System.currentTimeMillis());
        String name = MD5.getStringMD5(String.valueOf((System.currentTimeMillis()))).substring(0, 7);
        return file.getPath() + File.separator + suffix + "_" + name + fileSuffix;
    }

    /**
     * Rescans the base and pano folders into mPicList and sorts the list newest first by the
     * timestamp in each name. It returns mPicList itself, not a copy.
     */
    public static synchronized ArrayList<String> getPictures() {
        mPicList.clear();
        for (String path : MediaFolder(2)) {
            File file = new File(path);
            File[] albums = file.listFiles();
            if (albums != null && albums.length > 0) {
                for (File f : albums) {
                    if (!f.isFile()) continue;
                    int indexSeparate = f.getPath().lastIndexOf(".");
                    if (indexSeparate <= 0) continue;
                    String filename = f.getName();
                    // Only app-named files pass this filter: the name must split into exactly
                    // three "_" parts and begin with "20". This ensures the comparator always
                    // finds parts 0 and 1.
                    if (filename.split("_").length != 3 || !filename.startsWith("20"))
                        continue;
                    String suffix = f.getPath().substring(indexSeparate);
                    // The extension test ignores case, so "A.JPG" passes, and so do jpeg, bmp, png
                    // and gif.
                    if (suffix.toLowerCase().equals(".jpg")
                            || suffix.toLowerCase().equals(".jpeg")
                            || suffix.toLowerCase().equals(".bmp")
                            || suffix.toLowerCase().equals(".png")
                            || suffix.toLowerCase().equals(".gif")) {
                        mPicList.add(f.getPath());
                    }
                }
            }
        }
        // A comparator failure, such as a time part shorter than six characters, is caught and
        // logged. The method still returns every file it found, in whatever order the sort left
        // them.
        try {
            Collections.sort(mPicList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    Long lLeftTime, lRightTime;
                    String[] sLeftSplit = new File(o1).getName().split("_");
                    String[] sRightSplit = new File(o2).getName().split("_");
                    if (new File(o1).getName().startsWith("JCR")) {
                        lLeftTime = Long.valueOf(sLeftSplit[1] + sLeftSplit[2].substring(0, 6));
                    } else {
                        lLeftTime = Long.valueOf(sLeftSplit[0] + sLeftSplit[1].substring(0, 6));
                    }
                    if (new File(o2).getName().startsWith("JCR")) {
                        lRightTime = Long.valueOf(sRightSplit[1] + sRightSplit[2].substring(0, 6));
                    } else {
                        lRightTime = Long.valueOf(sRightSplit[0] + sRightSplit[1].substring(0, 6));
                    }
                    return lRightTime.compareTo(lLeftTime);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPicList;
    }

    /**
     * Video counterpart of getPictures. It scans only the base folder, applies the same three-part
     * "20" name rule to names ending in ".mp4", and refills and returns mVidList.
     */
    public static synchronized ArrayList<String> getVideos() {
        mVidList.clear();
        for (String path : MediaFolder(1)) {
            File file = new File(path);
            File[] albums = file.listFiles();
            if (albums != null && albums.length > 0) {
                for (File f : albums) {
                    String filename = f.getName();
                    if (filename.split("_").length != 3 || !filename.startsWith("20"))
                        continue;
                    // The ".mp4" test is case-sensitive, so a file named "X.MP4" is skipped.
                    if (f.getPath().endsWith(".mp4") && f.getPath().lastIndexOf(".") > 0) {
                        mVidList.add(f.getPath());
                    }
                }
            }
        }
        try {
            Collections.sort(mVidList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    Long lLeftTime, lRightTime;
                    String[] sLeftSplit = new File(o1).getName().split("_");
                    String[] sRightSplit = new File(o2).getName().split("_");
                    if (new File(o1).getName().startsWith("JCR")) {
                        lLeftTime = Long.valueOf(sLeftSplit[1] + sLeftSplit[2].substring(0, 6));
                    } else {
                        lLeftTime = Long.valueOf(sLeftSplit[0] + sLeftSplit[1].substring(0, 6));
                    }
                    if (new File(o2).getName().startsWith("JCR")) {
                        lRightTime = Long.valueOf(sRightSplit[1] + sRightSplit[2].substring(0, 6));
                    } else {
                        lRightTime = Long.valueOf(sRightSplit[0] + sRightSplit[1].substring(0, 6));
                    }
                    return lRightTime.compareTo(lLeftTime);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getVideos: ", e);
        }
        return mVidList;
    }

    /**
     * Returns the index of picPath in a fresh scan: mode 0 searches pictures and mode 1 searches
     * videos. When nothing matches, or mode is any other value, it returns 0, the same result as a
     * match at the first position.
     */
    public static int getPosition(int mode, String picPath) {
        String f;
        if (mode == 0) {
            List<String> list = getPictures();
            int i;
            for (int len = list.size(), j = 0; j < len; j++) {
                f = list.get(j);
                if (f.equals(picPath)) {
                    i = j;
                    return i;
                }
            }
        } else if (mode == 1) {
            List<String> list;
            // The scan runs once, when the loop starts; its result gives both the list and the
            // bound.
            for (int j = 0, len = (list = getVideos()).size(); j < len; j++) {
                Log.i("mediaName", "videos: " + list.get(j));
                f = list.get(j);
                if (f.equals(picPath)) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Maps a list index to an id that has gaps. When DEVICES_SIZE is 4: 0→1, 1→3, 2→4, 3→6,
     * skipping 2 and 5. Otherwise 0..3 map to 1..4 and 4 maps to 6, skipping 5.
     */
    public static int getIdByIndex(int index) {
        if (DEVICES_SIZE == 4) {
            return index > 2 ? index + 3 : index > 0 ? index + 2 : index + 1;
        }
        return index > 3 ? index + 2 : index + 1;
    }

    /**
     * Rescans pictures, then wraps each path in mPicList in a bean holding its file name and
     * formatted date. The beans are built fresh on every call, unlike the cached video beans.
     */
    public static synchronized ArrayList<AlbumPhotoBean> getPicBean(Context context) {
        getPictures();
        ArrayList<AlbumPhotoBean> pictureList = new ArrayList<>();
        for (int i = 0; i < mPicList.size(); i++) {
            String mediaFile = mPicList.get(i);
            if (mediaFile == null) continue;
            // The file name is the text after the last "/", which is the separator Android file
            // paths use.
            String mediaName = mediaFile.substring(mediaFile.lastIndexOf("/") + 1);
            String today = getMediaFileDate(context, mediaFile);

            AlbumPhotoBean albumPhotoBean = new AlbumPhotoBean();
            albumPhotoBean.setFileName(mediaName);
            albumPhotoBean.setFormatDate(today);
            albumPhotoBean.setFilePath(mediaFile);

            pictureList.add(albumPhotoBean);
        }
        return pictureList;
    }

    /**
     * Rescans videos and returns one bean per path. A cached bean is reused when the path was seen
     * before, so the duration lookup runs only for new files.
     */
    public static synchronized ArrayList<AlbumPhotoBean> getVideoBean(Context context) {
        ArrayList<AlbumPhotoBean> videoList = new ArrayList<>();
        getVideos();
        for (int j = 0; j < mVidList.size(); j++) {
            String mediaFile = mVidList.get(j);
            AlbumPhotoBean albumPhotoBean = checkVideoExist(mediaFile);
            if (albumPhotoBean == null) {
                String mediaName = mediaFile.substring(mediaFile.lastIndexOf("/") + 1);
                String today = getMediaFileDate(context, mediaFile);
                // The duration string is read as milliseconds. A null or empty result skips the
                // file without caching it, so the lookup is tried again on the next call.
                String duration = MediaUtil.getMediaTime(mediaFile);
                if (duration == null || "".equals(duration)) continue;
                // Rounds half up to whole seconds: 1500 becomes 1.5 and then 2, while 1499 becomes
                // 1. The seconds then go to DateUtil.secondsToMin for display.
                BigDecimal d = new BigDecimal(Float.parseFloat(duration) / 1000.0);
                int l = (d.setScale(0, BigDecimal.ROUND_HALF_UP)).intValue();
                String videoDuration = DateUtil.secondsToMin(l);
                albumPhotoBean = new AlbumPhotoBean();
                albumPhotoBean.setFilePath(mediaFile);
                albumPhotoBean.setFileName(mediaName);
                albumPhotoBean.setFormatDate(today);
                albumPhotoBean.setVideoDuration(videoDuration);
                albumVideoBeans.add(albumPhotoBean);
            }
            videoList.add(albumPhotoBean);
        }
        return videoList;
    }

    /**
     * Counts the files getPictures would list across the base and pano folders, using the same
     * rules, without touching mPicList.
     */
    public static int getPictureSize() {
        int photoSize = 0;
        String[] folders = MediaFolder(2);
        for (String path : folders) {
            File file = new File(path);
            File[] albums = file.listFiles();
            // If either folder cannot be listed, the whole count is 0, including anything already
            // counted in the other folder.
            if (albums == null) return 0;
            for (File f : albums) {
                if (!f.isFile()) continue;
                int indexSeparate = f.getPath().lastIndexOf(".");
                if (indexSeparate <= 0) continue;
                String filename = f.getName();
                if (filename.split("_").length != 3 || !filename.startsWith("20"))
                    continue;
                String suffix = f.getPath().substring(indexSeparate);
                if (suffix.toLowerCase().equals(".jpg")
                        || suffix.toLowerCase().equals(".jpeg")
                        || suffix.toLowerCase().equals(".bmp")
                        || suffix.toLowerCase().equals(".png")
                        || suffix.toLowerCase().equals(".gif")) {
                    photoSize++;
                }
            }
        }
        return photoSize;
    }

    /**
     * Counts the files getVideos would list, using the same name rule and ".mp4" rule. Returns 0
     * when the base folder cannot be listed.
     */
    public static int getVideoSize() {
        int videoSize = 0;
        String[] folders = MediaFolder(1);
        for (String path : folders) {
            File file = new File(path);
            File[] albums = file.listFiles();
            if (albums == null) return 0;
            for (File f : albums) {
                String filename = f.getName();
                if (filename.split("_").length != 3 || !filename.startsWith("20"))
                    continue;
                if (f.getPath().endsWith(".mp4") && f.getPath().lastIndexOf(".") > 0) {
                    videoSize++;
                }
            }
        }
        return videoSize;
    }

    /**
     * Returns bytes 9 through 15 of the scan record, seven bytes in all, as a String in the
     * default charset. A record shorter than 16 bytes gives "".
     */
    public static String getManufacture(byte[] inputScanRecord) {
        if (inputScanRecord.length < 16) return "";
        byte[] result = new byte[16 - 9];
        for (int i = 9; i < 16; i++) {
            result[i - 9] = inputScanRecord[i];
        }
        return new String(result);
    }

    /**
     * Builds the settings panel rows from stored preferences and the current CameraActivity state,
     * and stores the preferences in the static field for later readers. The order is: grid;
     * filter, when the plain photo or video mode is active; flash, unless the style is UA2; white
     * balance; video resolution, in non-slow video mode; HDR; beauty, under the same condition as
     * filter; then manual.
     */
    public static List<MyItem> getCameraSettings(Context context) {
        Log.d(TAG, "getCameraSettings: " + CameraActivity.videoMode);
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        String sceneMode = preference.getString(KEY_PREF_SCENE_MODE, "auto");
        List<MyItem> settingItems = new ArrayList<>();
        MyItem item = new MyItem();
        item.setName(context.getString(R.string.grid));
        item.setMode(1);
        item.setType(1);
        int gridStatus = preference.getInt(KEY_PREF_GRIDDING_STATUS, 0);
        item.setDrawable(getGridDrawable(context, gridStatus));
        settingItems.add(item);
        // Filter and beauty rows appear only in plain video (videoMode 0) or plain photo
        // (cameraMode 0). In other sub-modes they are left out, which moves every later row up one
        // position.
        if ((CameraActivity.mode == MODE_VIDEO && CameraActivity.videoMode == 0)|| (CameraActivity.mode == MODE_PIC && CameraActivity.cameraMode == 0)) {
            MyItem extraItem = new MyItem();
            extraItem.setName(context.getString(R.string.filter));
            extraItem.setMode(1);
            extraItem.setType(1);
            extraItem.setDrawable(context.getDrawable(R.drawable.icon_set_up_filter));
            settingItems.add(extraItem);
        }
        if (Style.style != Style.styles.UA2) {
            MyItem extraItem = new MyItem();
            extraItem.setName(context.getString(R.string.camera_flash));
            extraItem.setMode(1);
            extraItem.setType(1);
            extraItem.setDrawable(getFlashDrawable(context, preference.getInt(FLASH_INDEX, 0)));
            settingItems.add(extraItem);
        }
        MyItem wbItem = new MyItem();
        wbItem.setName(context.getString(R.string.white_balance));
        wbItem.setDrawable(getWBDrawbale(context, preference.getInt(WHITE_BALANCE_INDEX, 0)));
        wbItem.setMode(1);
        wbItem.setType(1);
        settingItems.add(wbItem);
        if (CameraActivity.mode == MODE_VIDEO && !CameraActivity.isSlowMotion) {
            MyItem videosSolutionItem = new MyItem();
            videosSolutionItem.setMode(1);
            videosSolutionItem.setType(1);
            videosSolutionItem.setName(context.getString(R.string.video_resolution));
            // The stored index selects from supportVideoSizes, which getVideoResolution fills, so
            // it must be below that list's size. When the list is empty, 1920x1080 is used instead
            // and gets the 1080 icon.
            Size size = supportVideoSizes.size() > 0 ? supportVideoSizes.get(preference.getInt(RESOLUTION_VIDEO_INDEX, 0)) : new Size(1920, 1080);
            videosSolutionItem.setDrawable(getResolutionDrawable(context, size, 2));
            settingItems.add(videosSolutionItem);
        }

        MyItem hdrItem = new MyItem();
        hdrItem.setName("HDR");
        hdrItem.setType(0);
        // HDR is a switch row. It is on only when the stored scene mode is exactly "hdr"; the
        // default "auto" leaves it off.
        hdrItem.setSelectPosition(1);
        hdrItem.setDrawable(context.getDrawable(R.drawable.icon_set_up_hdr));
        if (sceneMode.equals("hdr")) {
            hdrItem.setSwitchOn(true);
        } else {
            hdrItem.setSwitchOn(false);
        }
        settingItems.add(hdrItem);

        if((CameraActivity.mode == MODE_VIDEO && CameraActivity.videoMode == 0)|| (CameraActivity.mode == MODE_PIC && CameraActivity.cameraMode == 0)){
            MyItem beautyItems = new MyItem();
            beautyItems.setName(context.getString(R.string.beauty_level));
            beautyItems.setType(0);
            // Beauty is stored as the string "on" or "off". When it is on, MagicParams.beautyLevel
            // is set to 1 here; when it is off, beautyLevel is left unchanged.
            boolean faceBeauty = "on".equals(preference.getString(KEY_PREF_FACE_BEAUTY, "off"));
            if (faceBeauty) {
                beautyItems.setSwitchOn(true);
                MagicParams.beautyLevel = 1;
            } else {
                beautyItems.setSwitchOn(false);
            }
            beautyItems.setDrawable(context.getDrawable(R.drawable.icon_set_up_beauty));
            beautyItems.setSelectPosition(2);
            settingItems.add(beautyItems);
        }
        // The manual bar's row (CameraAdapter posts SettingEvent 3 for select type 8).
        MyItem manualItem = new MyItem();
        manualItem.setName(context.getString(R.string.manual_mode));
        manualItem.setType(3);
        manualItem.setSelectType(8);
        manualItem.setDrawable(context.getDrawable(R.drawable.icon_set_up_manual));
        settingItems.add(manualItem);
        return settingItems;
    }

    /**
     * Icons follow the white-balance order 0 auto, 1 sunny, 2 cloudy, 3 incandescent; any other
     * value, including 4, gives fluorescent. This is the same order as the white-balance rows in
     * getCameraItemSettings.
     */
    public static Drawable getWBDrawbale(Context context, int type) {
        switch (type) {
            case 0:
                return context.getDrawable(R.drawable.icon_w_auto);
            case 1:
                return context.getDrawable(R.drawable.icon_w_sunny);
            case 2:
                return context.getDrawable(R.drawable.icon_w_cloudy);
            case 3:
                return context.getDrawable(R.drawable.icon_w_incandescent);
        }
        return context.getDrawable(R.drawable.icon_w_fluorescent);
    }

    /**
     * 0 gives off, 1 on, 2 auto, and any other value the always-on icon. These are the same codes
     * getCameraItemSettings compares with CameraEngine.getmFlash.
     */
    public static Drawable getFlashDrawable(Context context, int type) {
        switch (type) {
            case 0:
                return context.getDrawable(R.drawable.icon_set_up_flash_shut);
            case 1:
                return context.getDrawable(R.drawable.icon_set_up_flash_open);
            case 2:
                return context.getDrawable(R.drawable.icon_set_up_flash_auto);
        }
        return context.getDrawable(R.drawable.icon_set_up_flash_often);
    }

    /**
     * 0 gives none, 1 grid lines, 2 centre point, and any other value diagonals, matching the
     * stored gridding status used for the grid rows.
     */
    public static Drawable getGridDrawable(Context context, int type) {
        switch (type) {
            case 0:
                return context.getDrawable(R.drawable.icon_grid_nothing);
            case 1:
                return context.getDrawable(R.drawable.icon_grid_fangge);
            case 2:
                return context.getDrawable(R.drawable.icon_grid_center);
        }
        return context.getDrawable(R.drawable.icon_grid_diagonal);
    }

    /**
     * Lists the camera's supported video sizes as selectable rows and rebuilds supportVideoSizes
     * in the same order, so a row's position is its index in that list. It reads the static
     * preference, which must already be set.
     */
    public static ArrayList<MyItem> getVideoResolution(Context context) {
        ArrayList<MyItem> videos = new ArrayList<>();
        List<Size> videoSizes = CameraEngine.getSupportedVidSizes();
        supportVideoSizes.clear();
        VedioSizeTool vedioSizeTool = new VedioSizeTool(context);
        Size size = vedioSizeTool.loadVideoSize();
        if (videoSizes != null && videoSizes.size() > 0) {
            for (int i = 0; i < videoSizes.size(); i++) {
                MyItem myItem = new MyItem();
                // The row text is the size's string form followed by " 30fps", which is the same
                // for every size.
                myItem.setName(videoSizes.get(i).toString() + " " + 30 + "fps");
                myItem.setType(2);
                myItem.setSelectType(6);
                myItem.setResolutionType(1);
                supportVideoSizes.add(videoSizes.get(i));
                myItem.setDrawable(getResolutionDrawable(context, videoSizes.get(i), 2));
                boolean faceBeauty = preference.getString(KEY_PREF_FACE_BEAUTY, "off").equals("on");
                // With beauty on, or with any filter other than position 0 selected, every row is
                // still shown but cannot be clicked.
                if (faceBeauty || ColorFilterChooser.currentFilterPosition != 0) {
                    myItem.setClickable(false);
                }
                // The row equal to the size VedioSizeTool loaded is marked selected. If no row is
                // equal, none is selected.
                if (size.equals(videoSizes.get(i))) {
                    myItem.setSelected(true);
                }
                videos.add(myItem);
            }
        }
        return videos;
    }


    /**
     * Filled by getVideoResolution and getPictureResolution in the same order as their rows.
     * getCameraSettings indexes supportVideoSizes with the stored resolution index.
     */
    public static ArrayList<Size> supportVideoSizes = new ArrayList<>();
    public static ArrayList<Size> supportPhotoSizes = new ArrayList<>();
    // type 1 picks the photo icons, anything else the video icons
    private static Drawable getResolutionDrawable(Context context, Size size, int type) {
        // Icons are chosen by height alone: 1080 gives the 1080 icon, 2160 the 2160 icon or the 4k
        // icon, 2304 the 2304 icon for photos, and anything under 1000, such as 720, the 720 icon.
        int height = size.getHeight();
        if (type == 1) {
            if (height >= 2300)
                return context.getDrawable(R.drawable.icon_photo_resolution_2304);
            else if (height >= 2100)
                return context.getDrawable(R.drawable.icon_photo_resolution_2160);
            else if (height >= 1000)
                return context.getDrawable(R.drawable.icon_photo_resolution_1080);
            return context.getDrawable(R.drawable.icon_photo_resolution_720);
        }
        if (height >= 2300)
            return context.getDrawable(R.drawable.icon_video_resolution_1080p_60);
        else if (height >= 2100)
            return context.getDrawable(R.drawable.icon_video_resolution_4k_30);
        else if (height >= 1000)
            return context.getDrawable(R.drawable.icon_video_resolution_1080p_30);
        return context.getDrawable(R.drawable.icon_video_resolution_720p_30);

    }

    /**
     * Builds photo size rows for the current camera and rebuilds supportPhotoSizes in row order.
     * Only sizes found in allPhotoSizes get a row.
     */
    public static ArrayList<MyItem> getPictureResolution(Context context) {
        ArrayList<MyItem> pictures = new ArrayList<>();
        List<Size> photoSizes = CameraEngine.getSupportedPhoSizes();
        VedioSizeTool vedioSizeTool = new VedioSizeTool(context);
        Size size = vedioSizeTool.loadPhotoSize();
        supportPhotoSizes.clear();
        if (photoSizes != null && photoSizes.size() > 0) {
            Size size4k = new Size(3840, 2160);
            // On the back camera, a 3840x2160 row is added first when the camera does not report
            // that size in either orientation and CameraActivity.supports_force_video_4k is set.
            // It is never added when the size is already reported, so it cannot appear twice.
            if(!CameraEngine.isFront() && !hasSize(photoSizes,size4k) && CameraActivity.supports_force_video_4k){
                MyItem myItem = new MyItem();
                myItem.setName(size4k.toString());
                myItem.setType(2);
                myItem.setSelectType(6);
                myItem.setDrawable(getResolutionDrawable(context, size4k, 1));
                supportPhotoSizes.add(size4k);
                if (size.equals(size4k)) {
                    myItem.setSelected(true);
                }
                pictures.add(myItem);
            }

            for (int i = 0; i < photoSizes.size(); i++) {
                // contains uses Size.equals, so a size must exactly match one of the four
                // whitelist entries to get a row.
                if(!allPhotoSizes.contains(photoSizes.get(i))) continue;
                MyItem myItem = new MyItem();
                myItem.setName(photoSizes.get(i).toString());
                myItem.setType(2);
                myItem.setSelectType(6);
                supportPhotoSizes.add(photoSizes.get(i));
                myItem.setDrawable(getResolutionDrawable(context, photoSizes.get(i), 1));
                if (size.equals(photoSizes.get(i))) {
                    myItem.setSelected(true);
                }
                pictures.add(myItem);
            }
        }
        return pictures;
    }

    /**
     * Whitelist of the photo sizes getPictureResolution may show, all in landscape form.
     */
    public static ArrayList<Size> allPhotoSizes = new ArrayList<>();
    static {
        allPhotoSizes.add(new Size(4096,2304));
        allPhotoSizes.add(new Size(3840,2160));
        allPhotoSizes.add(new Size(1920,1080));
        allPhotoSizes.add(new Size(1280,720));
    }

    /**
     * True when any size in the list equals the given one or matches it with width and height
     * swapped; for example, 2160x3840 matches 3840x2160. A null or empty list gives false.
     */
    public static boolean hasSize(List<Size> sizes,Size size){
        if(sizes == null || sizes.size() <= 0){
            return false;
        }
        for (Size size1 : sizes){
            if(size1.equals(size)){
                return true;
            }
            if(size1.getWidth() == size.getWidth() && size1.getHeight() == size.getHeight()){
                return true;
            }
            if(size1.getWidth() == size.getHeight() && size1.getHeight() == size.getWidth()){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the gimbal rows: live face tracking, a scene-mode header, walk, sport, and one more
     * row when isS7 or isS7pro is set. The stored scene index, default 2 (the walk row), marks one
     * row selected. An index at or past the list size, such as 4 when the extra row is absent,
     * marks none.
     */
    public static List<MyItem> getGimbalItemSettings(Context context) {
        List<MyItem> settings = new ArrayList<>();
        MyItem item = new MyItem();
        item.setName(context.getString(R.string.live_face_tracking));
        item.setType(5);
        item.setDrawable(context.getDrawable(R.mipmap.icon_live));
        settings.add(item);

        item = new MyItem();
        item.setName(context.getString(R.string.scene_mode));
        item.setMode(2);
        item.setType(1);
        item.setSelectType(4);
        item.setDrawable(context.getDrawable(R.drawable.icon_list_all_lock_following));
        settings.add(item);

        item = new MyItem();
        item.setName(context.getString(R.string.walk));
        item.setDrawable(context.getDrawable(R.mipmap.icon_motion_soft));
        item.setType(2);
        item.setSelectType(4);
        settings.add(item);

        item = new MyItem();
        item.setName(context.getString(R.string.sport));
        item.setType(2);
        item.setDrawable(context.getDrawable(R.mipmap.icon_motion_sensitive));
        item.setSelectType(4);
        settings.add(item);
        if (isS7 || isS7pro) {
            item = new MyItem();
            item.setName(context.getString(R.string.mad_dog_mode));
            item.setType(2);
            item.setDrawable(context.getDrawable(R.mipmap.icon_mode_mad_dog));
            item.setSelectType(4);
            settings.add(item);
        }

        // Reads the static preference, so getCameraSettings or another setter must have run first.
        // The catch path repeats the read with default 1.
        int sceneModeIndex;
        try {
            sceneModeIndex = preference.getInt(GIMBAL_SCENE_MODE_INDEX, 2);
        } catch (IndexOutOfBoundsException e) {
            sceneModeIndex = preference.getInt(GIMBAL_SCENE_MODE_INDEX, 1);
        }
        if (sceneModeIndex < settings.size()) {
            settings.get(sceneModeIndex).setSelected(true);
        }
        return settings;
    }

    /**
     * Builds the follow-mode rows: mode 2 selects follow-all, 1 follow-horizontal and 0 lock-all.
     * With isS7pro an FPV row is added and kept in the static fpvItem, where it stays reachable
     * after the list is returned. That row is clickable only outside pano mode and is never
     * selected here.
     */
    public static List<MyItem> getGimbalSettings(Context context, int mode) {
        List<MyItem> settings = new ArrayList<>();
        MyItem item = new MyItem();
        item.setName(context.getString(R.string.follow_all));
        item.setType(2);
        item.setClickable(true);
        item.setDrawable(context.getDrawable(R.drawable.icon_list_all_following));
        item.setSelectType(5);
        if (mode == 2) {
            item.setSelected(true);
        }
        settings.add(item);

        item = new MyItem();
        item.setName(context.getString(R.string.follow_horizontal));
        item.setType(2);
        item.setClickable(true);
        item.setDrawable(context.getDrawable(R.drawable.icon_list_half_following));
        item.setSelectType(5);
        if (mode == 1) {
            item.setSelected(true);
        }
        settings.add(item);

        item = new MyItem();
        item.setName(context.getString(R.string.lock_all));
        item.setType(2);
        item.setClickable(true);
        item.setDrawable(context.getDrawable(R.drawable.icon_list_all_lock_following));
        item.setSelectType(5);
        settings.add(item);
        if(isS7pro){
            Log.d(TAG, "CameraActivity fpv = " + CameraActivity.isPanoMode());
            fpvItem = new MyItem();
            fpvItem.setName(context.getString(R.string.fpv));
            fpvItem.setType(2);
            fpvItem.setClickable(!CameraActivity.isPanoMode());
            fpvItem.setDrawable(context.getDrawable(R.drawable.icon_list_fpv_following));
            fpvItem.setSelectType(5);
            settings.add(fpvItem);
        }

        // item still points at the lock-all row here because the FPV row was built in fpvItem, so
        // mode 0 selects lock-all.
        if (mode == 0) {
            item.setSelected(true);
        }
        return settings;
    }
    /**
     * Holds the FPV row from the latest getGimbalSettings call made with isS7pro set. It is null
     * until such a call, and calls without the flag leave it unchanged.
     */
    public static MyItem fpvItem = null;

    /**
     * Builds the icon strip for a capture family, with the first row selected. Type 0 gives four
     * timer rows (none, 2s, 5s, 10s) and returns at once. Type 1 gives three pano rows, and type 2
     * gives two rows plus an empty one; both then get the trailing row below, so each of these
     * three types yields four rows. Other types give an empty list.
     */
    public static List<MyItem> getCameraItems(Activity activity, int type) {
        List<MyItem> items = new ArrayList<>();
        MyItem item;
        switch (type) {
            case 0:
                item = new MyItem();
                item.setSelected(true);
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_danpai));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_danpai));
                items.add(item);
                item = new MyItem();
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_danpai_2s));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_danpai_2s));
                items.add(item);
                item = new MyItem();
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_danpai_5s));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_danpai_5s));
                items.add(item);
                item = new MyItem();
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_danpai_10s));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_danpai_10s));
                items.add(item);
                return items;
            case 1:
                item = new MyItem();
                item.setSelected(true);
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_qj_180));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_qj_180));
                items.add(item);
                item = new MyItem();
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_qj_330));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_qj_330));
                items.add(item);
                item = new MyItem();
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_qj_33));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_qj_33));
                items.add(item);
                item = new MyItem();
                break;
            case 2:
                item = new MyItem();
                item.setSelected(true);
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_cbg_cdyx));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_cbg_cdyx));
                items.add(item);
                item = new MyItem();
                item.setDrawable(activity.getResources().getDrawable(R.drawable.icon_normal_cbg_gg));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.icon_selected_cbg_gg));
                items.add(item);
                item = new MyItem();
                item.setName("");
                item.setDrawable(null);
                items.add(item);
                item = new MyItem();
                break;
            default:
                return items;
        }
        // trailing empty placeholder item
        item.setName("");
        item.setDrawable(null);
        items.add(item);
        return items;
    }

    /**
     * Builds mode rows with names and icons. Type -1 gives photo, video and vlog plus the trailing
     * empty row. Type 0 gives single shot, panorama and an empty row plus the trailing one. Type 1
     * gives four video rows and returns without a trailing row. Other types give an empty list.
     */
    public static List<MyItem> getCameraModes(Activity activity, int type) {
        List<MyItem> modes = new ArrayList<>();
        MyItem item;
        switch (type) {
            case -1:
                item = new MyItem();
                item.setName(activity.getString(R.string.take_photo));
                item.setDrawable(activity.getResources().getDrawable(R.mipmap.icon_photo));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.mipmap.icon_photo_selected));
                modes.add(item);
                item = new MyItem();
                item.setName(activity.getString(R.string.take_video));
                item.setDrawable(activity.getResources().getDrawable(R.mipmap.icon_video));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.mipmap.icon_video_selected));
                modes.add(item);
                item = new MyItem();
                item.setName(activity.getString(R.string.vlog));
                item.setDrawable(activity.getResources().getDrawable(R.mipmap.icon_vlog));
                modes.add(item);
                Log.e(TAG, "R.mipmap.icon_vlog");
                item = new MyItem();
                break;
            case 0:
                item = new MyItem();
                item.setName(activity.getString(R.string.danpai));
                item.setDrawable(activity.getResources().getDrawable(R.mipmap.icon_photograph));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.mipmap.icon_photograph_selected));
                modes.add(item);
                item = new MyItem();
                item.setName(activity.getString(R.string.panorama));
                item.setDrawable(activity.getResources().getDrawable(R.mipmap.icon_panoramic));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.mipmap.icon_panoramic_selected));
                modes.add(item);
                item = new MyItem();
                item.setName("");
                item.setDrawable(null);
                modes.add(item);
                item = new MyItem();
                break;
            case 1:
                item = new MyItem();
                item.setName(activity.getString(R.string.video_default));
                item.setSelected(true);
                item.setDrawable(activity.getResources().getDrawable(R.drawable.video_icon_normal));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.video_icon_selected));
                modes.add(item);
                item = new MyItem();
                // Below API 21 the slow-motion row is blanked but still added, so the two
                // time-lapse rows keep positions 2 and 3 and stay aligned with the getVideoPic
                // codes.
                if (Build.VERSION.SDK_INT >= 21) {
                    item.setName(activity.getString(R.string.slow_motion));
                    item.setDrawable(activity.getResources().getDrawable(R.drawable.video_icon_normal_slo));
                    item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.video_icon_selected_slo));
                } else {
                    item.setName("");
                    item.setDrawable(null);
                    item.setSelectedDrawable(null);
                }
                modes.add(item);
                item = new MyItem();
                item.setName(activity.getString(R.string.time_lapse));
                item.setDrawable(activity.getResources().getDrawable(R.drawable.video_icon_normal_ysvideo));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.video_icon_selected_ysvideo));
                modes.add(item);
                item = new MyItem();
                item.setName(activity.getString(R.string.time_lapse_move));
                item.setDrawable(activity.getResources().getDrawable(R.drawable.video_icon_normal_ysmove));
                item.setSelectedDrawable(activity.getResources().getDrawable(R.drawable.video_icon_selected_ysmove));
                modes.add(item);
                return modes;
            default:
                return modes;
        }
        // trailing empty placeholder item
        item.setName("");
        item.setDrawable(null);
        modes.add(item);
        return modes;
    }

    /**
     * Maps a code to a selected-state icon id: 0 to 3 give the timer icons, 10 to 12 the pano
     * icons, and 20 and 21 the remaining pair, in the same order as the rows getCameraItems
     * builds. Other codes give 0, which is not a valid resource id.
     */
    public static int getCameraPic(int type) {
        switch (type) {
            case 0:
                return R.drawable.icon_danpai;
            case 1:
                return R.drawable.icon_select_danpai_2s;
            case 2:
                return R.drawable.icon_select_danpai_5s50;
            case 3:
                return R.drawable.icon_select_danpai_10s50;
            case 10:
                return R.drawable.icon_select_180;
            case 11:
                return R.drawable.icon_select_330;
            case 12:
                return R.drawable.icon_select_33;
            case 20:
                return R.drawable.icon_select_cbg_cdyx;
            case 21:
                return R.drawable.icon_select_cbg_gg;
            default:
                return 0;
        }
    }

    /**
     * Codes 0 to 3 follow the order of the type 1 rows in getCameraModes: normal, slow motion,
     * time lapse, moving time lapse. Other codes give 0.
     */
    public static int getVideoPic(int type) {
        switch (type) {
            case 0:
                return R.drawable.video_icon_select_normal;
            case 1:
                return R.drawable.video_icon_select_slo;
            case 2:
                return R.drawable.video_icon_select_ysvideo;
            case 3:
                return R.drawable.video_icon_select_ysmove;
            default:
                return 0;
        }
    }

    /**
     * Builds the option list for one settings row and sets topItem's title, refreshing the static
     * preference first. mode is the row position: 0 grid, 2 flash, 3 white balance, 4 resolution.
     * Position 1 and unknown values return an empty list and leave the title unchanged.
     */
    public static List<MyItem> getCameraItemSettings(Context context, int mode, int wb, boolean fpv, Title topItem) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        int gridStatus = preference.getInt(KEY_PREF_GRIDDING_STATUS, 0);
        List<MyItem> settings = new ArrayList<>();
        MyItem item;
        // For example, in pano mode 1 becomes 2 (flash) and 2 becomes 3 (white balance), while 0
        // and 3 stay as they are. Outside pano mode no value changes.
        mode = CameraActivity.isPanoMode() && mode != 3 && mode > 0 ? mode + 1 : mode; // in pano mode, indexes above 0 except 3 shift up by one
        switch (mode) {
            case 0:
                topItem.setTitle(context.getString(R.string.grid));
                item = new MyItem();
                item.setName(context.getString(R.string.none));
                item.setType(2);
                item.setSelectType(3);
                item.setDrawable(context.getDrawable(R.drawable.icon_grid_nothing));
                if (gridStatus == 0) {
                    item.setSelected(true);
                }
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.grid_lines));
                item.setType(2);
                item.setDrawable(context.getDrawable(R.drawable.icon_grid_fangge));
                item.setSelectType(3);
                if (gridStatus == 1) {
                    item.setSelected(true);
                }
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.center_point));
                item.setType(2);
                item.setDrawable(context.getDrawable(R.drawable.icon_grid_center));
                item.setSelectType(3);
                if (gridStatus == 2) {
                    item.setSelected(true);
                }
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.grid_diagnoals));
                item.setDrawable(context.getDrawable(R.drawable.icon_grid_diagonal));
                item.setType(2);
                item.setSelectType(3);
                if (gridStatus == 3) {
                    item.setSelected(true);
                }
                // The fourth grid row is added after the switch, in code shared with the flash and
                // white-balance cases. Each of those cases leaves its last row in item for that
                // shared add.
                break;
            case 4:
                topItem.setTitle(context.getString(R.string.video_resolution));
                // Photo mode reuses this row for photo sizes even though the title names video
                // resolution. Both lists are returned directly, skipping the shared add after the
                // switch.
                if (CameraActivity.mode == MODE_PIC) {
                    settings = getPictureResolution(context);
                    return settings;
                }
                settings = getVideoResolution(context);
                return settings;
            case 2:
                topItem.setTitle(context.getString(R.string.flash_title));
                item = new MyItem();
                item.setName(context.getString(R.string.flash_off));
                item.setType(2);
                item.setSelectType(7);
                item.setDrawable(context.getDrawable(R.drawable.icon_set_up_flash_shut));
                // Selection follows the live CameraEngine flash state, not the stored FLASH_INDEX
                // that sets the panel icon.
                if (CameraEngine.getmFlash() == 0) {
                    item.setSelected(true);
                }
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.flash_on));
                item.setType(2);
                item.setSelectType(7);
                item.setDrawable(context.getDrawable(R.drawable.icon_set_up_flash_open));
                if (CameraEngine.getmFlash() == 1) {
                    item.setSelected(true);
                }
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.flash_auto));
                item.setType(2);
                item.setDrawable(context.getDrawable(R.drawable.icon_set_up_flash_auto));
                item.setSelectType(7);
                if (CameraEngine.getmFlash() == 2) {
                    item.setSelected(true);
                }
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.flash_always_on));
                item.setType(2);
                item.setSelectType(7);
                item.setDrawable(context.getDrawable(R.drawable.icon_set_up_flash_often));
                if (CameraEngine.getmFlash() == 3) {
                    item.setSelected(true);
                }
                break;
            case 3:
                topItem.setTitle(context.getString(R.string.white_balance));
                item = new MyItem();
                item.setName(context.getString(R.string.auto));
                item.setDrawable(context.getDrawable(R.drawable.icon_w_auto));
                item.setValue("auto");
                item.setType(2);
                // wb is the selected position, 0 to 4. A value outside that range leaves every row
                // unselected.
                if (wb == 0) {
                    item.setSelected(true);
                }
                item.setSelectType(2);
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.sunny));
                item.setDrawable(context.getDrawable(R.drawable.icon_w_sunny));
                item.setValue("daylight");
                item.setType(2);
                if (wb == 1) {
                    item.setSelected(true);
                }
                item.setSelectType(2);
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.cloudy_daylight));
                item.setDrawable(context.getDrawable(R.drawable.icon_w_cloudy));
                item.setValue("cloudy-daylight");
                item.setType(2);
                if (wb == 2) {
                    item.setSelected(true);
                }
                item.setSelectType(2);
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.incandescent));
                item.setDrawable(context.getDrawable(R.drawable.icon_w_incandescent));
                item.setValue("incandescent");
                item.setType(2);
                if (wb == 3) {
                    item.setSelected(true);
                }
                item.setSelectType(2);
                settings.add(item);
                item = new MyItem();
                item.setName(context.getString(R.string.fluorescent));
                item.setDrawable(context.getDrawable(R.drawable.icon_w_fluorescent));
                item.setValue("fluorescent");
                item.setType(2);
                if (wb == 4) {
                    item.setSelected(true);
                }
                item.setSelectType(2);
                break;
            default:
                return settings;
        }
        // Adds the last row that cases 0, 2 and 3 left in item.
        settings.add(item);
        return settings;
    }

    /**
     * Formats a date from the first eight characters of the file name, split 4, 2 and 2 into the
     * R.string.date pattern. For example, "12345678_x.jpg" fills the pattern with "1234", "56" and
     * "78". A name shorter than eight characters gives "".
     */
    public static String getMediaFileDate(Context context, String media) {
        String date = "";
        String today = "";
        try {
            String[] medias = media.split("/");
            media = medias[medias.length - 1];
            today = media.substring(0, 8);
        } catch (Exception e) {

            Log.e("imageAdapter", e.getMessage());
        }
        try {
            date = String.format(context.getString(R.string.date), today.substring(0, 4), today.substring(4, 6), today.substring(6, 8));
        } catch (Exception ignored) {
        }
        return date;
    }

    /**
     * Returns a fresh path for a capture in the given mode. Modes 1 and 3 give .jpg in the base
     * folder, 2 gives .mp4, 4 gives .avi, 5 gives .jpg in panoTemp, and 34 gives .jpg in
     * smartFollow with a "smartFollow" prefix. Any other mode, or a folder that cannot be made,
     * gives null.
     */
    public static String getNewOutputMediaFile(int mode) {
        File file = new File(TextureMovieEncoder.default_path);
        if (!file.exists()) {
            boolean success = file.mkdirs();
            if (!success) {
                Log.i("", "getNewOutputMediaFile: " + TextureMovieEncoder.default_path + "  null");
                return null;
            }
        }

        String suffix = TimeUtil.getMediaTime(System.currentTimeMillis());
        String name = MD5.getStringMD5(String.valueOf((System.currentTimeMillis()))).substring(0, 7);

        if (mode == CameraConstants.MODE_PIC) {
            return file.getAbsolutePath() + File.separator + suffix + "_" + name + ".jpg";
        }
        if (mode == MODE_VIDEO)
            return file.getAbsolutePath() + File.separator + suffix + "_" + name + ".mp4";
        if (mode == 3) {
            File paths = new File(file.getAbsolutePath());
            if (!paths.exists()) {
                boolean mkdirs = paths.mkdirs();
                if (!mkdirs) return null;
            }
            return paths.getAbsolutePath() + File.separator + suffix + "_" + name + ".jpg";
        }
        if (mode == 4) {
            return file.getAbsolutePath() + File.separator + suffix + "_" + name + ".avi";
        }
        // panoTemp is a different subfolder from "pano", so getPictures does not pick these shots
        // up; getPanoTempFiles lists them instead.
        if (mode == 5) {
            File files = new File(file.getAbsolutePath() + File.separator + "panoTemp");
            if (!files.exists()) {
                boolean mkdirs = files.mkdirs();
                if (!mkdirs) return null;
            }
            return files.getPath() + File.separator + suffix + "_" + name + ".jpg";
        }
        // Because of the "smartFollow" prefix these names do not start with "20", and their folder
        // is not one that getPictures scans.
        if (mode == 34) {
            File files = new File(file.getAbsolutePath() + File.separator + "smartFollow");
            if (!files.exists()) {
                boolean mkdirs = files.mkdirs();
                if (!mkdirs) return null;
            }
            return files.getPath() + File.separator + SMART_SHOOT_PIC_NAME + suffix + "_" + name + ".jpg";
        }
        return null;
    }

    /**
     * Lists the image files in panoTemp, unsorted, using the same name and extension rules as
     * getPictures. A folder that is absent or empty gives an empty list.
     */
    public static List<String> getPanoTempFiles() {
        List<String> list = new ArrayList<>();
        File file = new File(TextureMovieEncoder.default_path + File.separator + "panoTemp");
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.isFile()) continue;
                int indexSeparate = f.getPath().lastIndexOf(".");
                if (indexSeparate <= 0) continue;
                String filename = f.getName();
                if (filename.split("_").length != 3 || !filename.startsWith("20"))
                    continue;
                String suffix = f.getPath().substring(indexSeparate);
                if (suffix.toLowerCase().equals(".jpg")
                        || suffix.toLowerCase().equals(".jpeg")
                        || suffix.toLowerCase().equals(".bmp")
                        || suffix.toLowerCase().equals(".png")
                        || suffix.toLowerCase().equals(".gif")) {
                    list.add(f.getPath());
                }
            }
        }
        return list;
    }


    /**
     * The slow-motion size is fixed here and is not read from preferences.
     */
    public static String loadSlowSize() {
        return "1280x720";
    }


    /**
     * Ten filter rows at positions 0 to 9. Only the row equal to FilterAdapter.selectPosition is
     * flagged selected, and a position outside 0 to 9 flags none.
     */
    public static ArrayList<FilterBean> getFilters() {
        ArrayList<FilterBean> filters = new ArrayList<>();

        filters.add(new FilterBean(R.mipmap.icon_filter_raw, R.string.raw_image,
                FilterAdapter.selectPosition == 0));
        filters.add(new FilterBean(R.mipmap.icon_filter_amaro, R.string.filter_amaro,
                FilterAdapter.selectPosition == 1));
        filters.add(new FilterBean(R.mipmap.icon_filter_fairytale, R.string.filter_fairytale,
                FilterAdapter.selectPosition == 2));
        filters.add(new FilterBean(R.mipmap.icon_filter_blackwhite, R.string.filter_black_white,
                FilterAdapter.selectPosition == 3));
        filters.add(new FilterBean(R.mipmap.icon_filter_antique, R.string.filter_antique,
                FilterAdapter.selectPosition == 4));
        filters.add(new FilterBean(R.mipmap.icon_filter_whitecat, R.string.filter_whitecat,
                FilterAdapter.selectPosition == 5));
        filters.add(new FilterBean(R.mipmap.icon_filter_romance, R.string.filter_romance,
                FilterAdapter.selectPosition == 6));
        filters.add(new FilterBean(R.mipmap.icon_filter_sakura, R.string.filter_sakura,
                FilterAdapter.selectPosition == 7));
        filters.add(new FilterBean(R.mipmap.icon_filter_calm, R.string.filter_calm,
                FilterAdapter.selectPosition == 8));
        filters.add(new FilterBean(R.mipmap.icon_filter_earlybird, R.string.filter_Earlybird,
                FilterAdapter.selectPosition == 9));

        return filters;
    }

    /**
     * Reads the stored picture size (mode 1) or video size for the front or back camera as "WxH"
     * and returns it as a Size. The picture default is 1920x1080 and the video default 1280x720.
     * The value is then checked against the supported video sizes, even for pictures, and replaced
     * with 1280x720 when it is not found.
     */
    public static Size loadSize(int mode, Context context, boolean front) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key_picture_size = KEY_PREF_B_PIC_SIZE, key_video_size = KEY_PREF_B_VIDEO_SIZE;
        String defaultVideoSize = "1280x720";
        String defaultPictureSize = "1920x1080";
        if (front) {
            key_picture_size = KEY_PREF_F_PIC_SIZE;
            key_video_size = KEY_PREF_F_VIDEO_SIZE;
        }
        String value = defaultPictureSize;
        if (mode == 1) {
            if (sharedPreferences.getString(key_picture_size, null) == null) {
                value = defaultPictureSize;
            } else {
                value = sharedPreferences.getString(key_picture_size, null);
            }
        } else {
            if (sharedPreferences.getString(key_video_size, defaultVideoSize) == null) {
                value = defaultPictureSize;
            } else {
                value = sharedPreferences.getString(key_video_size, defaultVideoSize);
            }
        }
        // For example, a stored "720x1280" passes when 1280x720 is supported, because isSizeExit
        // also tries the swapped order. The stored text is kept, so the returned Size keeps that
        // orientation.
        value = isSizeExit(value) ? value : defaultVideoSize;
        String[] split = value.split("x");
        return new Size(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    /**
     * value must have the form "<int>x<int>", or parsing fails. Walks
     * CameraEngine.getSupportedVidSizes and accepts a match in either orientation.
     */
    private static boolean isSizeExit(String value) {
        String[] split = value.split("x");
        for (Size size : CameraEngine.getSupportedVidSizes()) {
            if (Integer.parseInt(split[0]) == size.getWidth() && Integer.parseInt(split[1]) == size.getHeight()) {
                return true;
            } else if (Integer.parseInt(split[1]) == size.getWidth() && Integer.parseInt(split[0]) == size.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored video size text for the chosen camera with "  30fps" appended (two
     * spaces), defaulting to "1280x720  30fps". It also refreshes the static preference.
     */
    public static String loadSize(Context context, boolean front) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        String value = "1280x720";
        if (front) {
            if (preference.getString(KEY_PREF_F_VIDEO_SIZE, null) == null) {
                value = "1280x720";

            } else {
                value = preference.getString(KEY_PREF_F_VIDEO_SIZE, "1280x720");
            }
        } else {
            if (preference.getString(KEY_PREF_B_VIDEO_SIZE, null) == null) {
                value = "1280x720";
            } else {
                value = preference.getString(KEY_PREF_B_VIDEO_SIZE, "1280x720");
            }
        }
        return value + "  30fps";
    }

    /**
     * Changes which mapping getIdByIndex uses; only the value 4 selects the alternate mapping.
     */
    public static void setDevicesSize(int size) {
        DEVICES_SIZE = size;
    }


}
