/*
 * Scene bar of the fast-transition vlog (4 scenes) and of smart follow (5 slots, bar 5 shown).
 * Each slot is a TextProgressBar. For fast transition it also shoots the scenes: each scene is a
 * short clip recorded through VideoManager while the gimbal, re-centred just before, whips
 * horizontally or vertically (GlobalVariable.isHorizontalTransition) at its end, so the clips
 * joined by mergeVideos cut on the motion. It keeps each slot's file, lets the user tap a
 * recorded slot to preview it or the next empty one to shoot again, and deletes the files.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.VideoManager;
import com.alnovel.android.smoothcam.connection.DeviceControl;
import com.alnovel.android.smoothcam.vlog.GlobalVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

public class FastTransitionProgressBar extends LinearLayout {

    /** Length of one scene. */
    private static final int SCENE_DURATION = 3000;
    /** The whip starts this long before the scene ends. */
    private static final int TRANSITION_LEAD = 700;
    private static final int PROGRESS_STEP = 50;
    /** Gimbal angles (degrees), and times (ms) of the re-centring (in the countdown's last 2 s) and of the whip (within TRANSITION_LEAD). */
    private static final int CENTER_TIME = 1500;
    private static final int WHIP_TIME = 600;
    private static final int WHIP_YAW = 600;   // tenths of a degree
    private static final int WHIP_PITCH = 400;

    public int currentSelectPosition = 0;
    /** The merged video, set by mergeVideos. */
    public String output1;

    private final TextProgressBar[] bars = new TextProgressBar[5];
    private final String[] paths = new String[5];
    private int sceneCount = 4;
    private boolean enabled = true;
    private OnSceneListener onSceneListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean sceneRunning;
    private long sceneStart;
    private boolean whipSent;
    private ExecutorService sceneExecutor;

    private final Runnable sceneTick = new Runnable() {
        @Override
        public void run() {
            if (!sceneRunning) {
                return;
            }
            long elapsed = System.currentTimeMillis() - sceneStart;
            if (!whipSent && elapsed >= SCENE_DURATION - TRANSITION_LEAD) {
                whipSent = true;
                final boolean horizontal = GlobalVariable.isHorizontalTransition;
                sceneExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (horizontal) {
                            DeviceControl.panoramaStart(0, WHIP_YAW, WHIP_TIME);
                        } else {
                            DeviceControl.panoramaStart(WHIP_PITCH, 0, WHIP_TIME);
                        }
                    }
                });
            }
            if (elapsed >= SCENE_DURATION) {
                finishScene();
                return;
            }
            setCurrentProgress((int) (elapsed * 100 / SCENE_DURATION));
            handler.postDelayed(this, PROGRESS_STEP);
        }
    };

    public FastTransitionProgressBar(Context context) {
        this(context, null);
    }

    public FastTransitionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.widget_fast_transition_progressbar, this);
        int[] ids = {R.id.bar1, R.id.bar2, R.id.bar3, R.id.bar4, R.id.bar5};
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            bars[i] = findViewById(ids[i]);
            bars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBarClick(index);
                }
            });
        }
        updateItemSelected(0);
    }

    public void setOnSceneListener(OnSceneListener onSceneListener) {
        this.onSceneListener = onSceneListener;
    }

    /** Taps go through only while clickable (not shooting) and enabled (not in the final preview). */
    private void onBarClick(int index) {
        if (!isClickable() || !enabled || index >= sceneCount || onSceneListener == null) {
            return;
        }
        if (paths[index] != null) {
            currentSelectPosition = index;
            updateItemSelected(index);
            onSceneListener.onSceneClick(paths[index]);
        } else if (index == firstEmpty()) {
            currentSelectPosition = index;
            updateItemSelected(index);
            onSceneListener.onSceneClick(null);
        }
    }

    /** Shows the fifth slot (smart follow) or hides it (fast transition, 4 scenes). */
    public void setBar5Visibility(boolean visible) {
        bars[4].setVisibility(visible ? VISIBLE : GONE);
        bars[3].setRadiusType(visible ? TextProgressBar.RADIUS_TYPE_NO : TextProgressBar.RADIUS_TYPE_END);
        sceneCount = visible ? 5 : 4;
    }

    public void enable() {
        enabled = true;
        setAlpha(1F);
    }

    public void disable() {
        enabled = false;
        setAlpha(0.5F);
    }

    /** Re-centres the gimbal before a scene, so every scene starts framed the same way. */
    public void startScenePre(ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceControl.panoramaStart(0, 0, CENTER_TIME);
            }
        });
    }

    /**
     * Records the current scene (called on the executor). Progress runs on the main thread, the
     * whip is sent near the end, and onSceneFinished gets the file when the scene is complete.
     */
    public void startScene(ExecutorService executor, int width, int height, int degree) {
        sceneExecutor = executor;
        VideoManager.getInstance().start(width, height, degree, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                sceneStart = System.currentTimeMillis();
                whipSent = false;
                sceneRunning = true;
                setCurrentProgress(0);
                if (onSceneListener != null) {
                    onSceneListener.onSceneStart(currentSelectPosition);
                }
                handler.post(sceneTick);
            }
        });
    }

    /** The recorder is stopped on the executor; the slot and the listener learn the file on the main thread. */
    private void finishScene() {
        sceneRunning = false;
        handler.removeCallbacks(sceneTick);
        final int index = currentSelectPosition;
        sceneExecutor.execute(new Runnable() {
            @Override
            public void run() {
                VideoManager.getInstance().stopRecording(false);
                final String path = VideoManager.getInstance().path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPath(path, index);
                        if (onSceneListener != null) {
                            onSceneListener.onSceneFinished(path);
                        }
                    }
                });
            }
        });
    }

    /** True when every slot has a file. */
    public boolean isFinished() {
        return firstEmpty() == -1;
    }

    private int firstEmpty() {
        for (int i = 0; i < sceneCount; i++) {
            if (paths[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the next empty slot after current (or the first empty one before it). */
    public void moveToNext(int current) {
        int next = -1;
        for (int i = current + 1; i < sceneCount; i++) {
            if (paths[i] == null) {
                next = i;
                break;
            }
        }
        if (next == -1) {
            next = firstEmpty();
        }
        if (next != -1) {
            currentSelectPosition = next;
            updateItemSelected(next);
        }
    }

    /** Highlights one slot; -1 clears the highlight. */
    public void updateItemSelected(int index) {
        for (int i = 0; i < bars.length; i++) {
            bars[i].setSelected(i == index);
        }
    }

    public void setCurrentProgress(int progress) {
        bars[currentSelectPosition].setProgress(progress);
    }

    public void setPath(String path, int index) {
        paths[index] = path;
        bars[index].setProgress(100);
    }

    /** Reshoot: drops the file of the selected slot. */
    public void resetCurrentPath() {
        deleteFile(paths[currentSelectPosition]);
        paths[currentSelectPosition] = null;
        setCurrentProgress(0);
    }

    /** A scene stopped while recording: ends its timing; the caller stops and deletes the recording. */
    public void resetCurrent() {
        sceneRunning = false;
        handler.removeCallbacks(sceneTick);
        paths[currentSelectPosition] = null;
        setCurrentProgress(0);
    }

    /** Joins the scenes in order into output1 (a new video in the album) and scans it. */
    public void mergeVideos(final OnEditorListener listener) {
        List<EpVideo> videos = new ArrayList<>();
        for (int i = 0; i < sceneCount; i++) {
            videos.add(new EpVideo(paths[i]));
        }
        output1 = CameraConstants.getNewOutputMediaFile(VideoManager.MEDIA_TYPE_VIDEO);
        EpEditor.merge(videos, new EpEditor.OutputOption(output1), new OnEditorListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(output1)));
                getContext().getApplicationContext().sendBroadcast(intent);
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                deleteFile(output1);
                listener.onFailure();
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }
        });
    }

    /** After saving: the scenes go, the merged video stays; the bar starts over. */
    public void deleteTempVideos() {
        for (int i = 0; i < paths.length; i++) {
            deleteFile(paths[i]);
            paths[i] = null;
            bars[i].setProgress(0);
        }
        currentSelectPosition = 0;
        updateItemSelected(0);
        enable();
    }

    /** Leaving without saving: the scenes and the merged video go. */
    public void deleteAllVideos() {
        deleteTempVideos();
        deleteFile(output1);
        output1 = null;
    }

    private static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public interface OnSceneListener {
        /** A recorded slot was tapped (its file), or the next empty one (null: shoot it). */
        void onSceneClick(String filePath);

        void onSceneFinished(String path);

        void onSceneStart(int currentSelectPosition);
    }
}
