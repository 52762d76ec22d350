/*
 * Lets the user trim a recorded video and overlay a text caption, previewing the result before
 * exporting it. onCreate binds the views and loads the source through initUI, builds the three
 * tool entries, and then registers a prepare callback that starts playback. startTime and endTime
 * are milliseconds in the source video, and the range slider, progress bar, polling timer and save
 * all share them, so every path that changes them also reseeks and resets the progress maximum.
 * Confirming either closes with nothing changed or runs the EpEditor export and returns the new
 * file under the VideoPath extra.
 */
package com.alnovel.android.smoothcam.activity;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.editor.bean.VideoPlayStatus;
import com.alnovel.android.smoothcam.editor.utils.ProgressAlertDialog;
import com.alnovel.android.smoothcam.editor.utils.RxTimerUtil;
import com.alnovel.android.smoothcam.editor.utils.TextToPng;
import com.alnovel.android.smoothcam.editor.utils.VideoUtils;
import com.alnovel.android.smoothcam.editor.view.ColorSeekBar;
import com.alnovel.android.smoothcam.editor.view.DoubleSeekBar;
import com.alnovel.android.smoothcam.editor.view.GifLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.video.media.MediaPlayerWrapper;
import utils.video.media.VideoInfo;
import utils.video.widget.VideoPreviewView;

public class VideoEditorActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoEditorActivity";

    /**
     * editorType is the selected tool entry, which the row highlight and initClick use;
     * editorVideo holds the source file's metadata (size, rotation, bit rate, frame rate), which
     * save reads.
     */
    private VideoInfo editorType, editorVideo;
    private List<VideoInfo> list;
    public TextView tvSchedule;
    private VideoPreviewView editor;
    private RxTimerUtil rxTimer;
    /**
     * startTime and endTime bound the kept clip in milliseconds; the progress bar and schedule
     * label measure time relative to startTime.
     */
    private int startTime;
    private int endTime;
    private ImageView ivStart;
    /**
     * Tells the play button in onClick whether to pause, resume, or seek to the clip start first.
     */
    private VideoPlayStatus videoPlayStatus;
    private String imgSrc, outPut;
    private SeekBar progressBar;
    private GifLayout gifLayout;
    /**
     * Set when the text tool is chosen and cleared by the first tool or by deleting the caption;
     * decides whether save renders a caption and whether the preview shows it.
     */
    private boolean isHasText = false;
    /**
     * textPath names the temporary PNG written during save; textColor starts white and follows
     * ColorSeekBar choices.
     */
    private String textPath = "", textColor = "#FFFFFF";
    private ProgressAlertDialog dialog;

    private static final int EDITOR_SEEKBAR = 2341;
    private ColorSeekBar colorSeekBar;
    private DoubleSeekBar doubleSeekBar;
    /**
     * Tool panels indexed as setVis expects: 0 is the range slider panel, 1 is the text panel.
     */
    private LinearLayout[] layouts;

    /**
     * Creates only the last directory level, since mkdir does not create parents, and returns the
     * path unchanged so a file name can be appended inline.
     */
    private String createTempDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }

    /**
     * Applies the tool in editorType by matching its drawable id: the first entry resets to the
     * full video, the second shows panel 0, and the third shows panel 1, pauses at the clip start
     * and turns on the caption.
     */
    private void initClick() {
        switch (editorType.location) {
            case R.drawable.icon_zhuangchang_wu:
                setNull();
                break;
            case R.drawable.icon_bianji_caijian:
                setVis(0);
                break;
            case R.drawable.icon_bianji_wenzi:
                setVis(1);
                pauseEditor();
                editor.seekTo(startTime);
                isHasText = true;
                gifLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the three tool rows in display order; the first row object is also stored as
     * editorType, so it starts out selected.
     */
    private void initData() {
        list = new ArrayList<>();
        String[] names = {getResources().getString(R.string.video_editor_null), getResources().getString(R.string.video_editor_jianji), getResources().getString(R.string.video_editor_wenzi)};
        int[] vis = {R.drawable.icon_zhuangchang_wu, R.drawable.icon_bianji_caijian, R.drawable.icon_bianji_wenzi};
        editorType = new VideoInfo(names[0], vis[0]);
        list.add(editorType);
        for (int i = 1; i < 3; i++) {
            list.add(new VideoInfo(names[i], vis[i]));
        }
    }

    private void initRecycler() {
        RecyclerView recyclerView = findViewById(R.id.recycler);
        BaseQuickAdapter adapter = new BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_editor_choose, list) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, final VideoInfo videoInfo) {
                baseViewHolder.setBackgroundRes(R.id.iv_picture, videoInfo.location);
                baseViewHolder.setText(R.id.tv_name, videoInfo.name);
                // Highlights the row whose name matches the selected entry.
                baseViewHolder.setBackgroundRes(R.id.ll_main, (videoInfo.name == editorType.name) ? R.drawable.background_editor_choose : R.drawable.background_editor_unchoose);
                baseViewHolder.getView(R.id.ll_main).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // A tap applies the row's tool at once and rebinds every row so the
                        // highlight moves.
                        editorType = videoInfo;
                        initClick();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Converts sp to pixels with rounding: at scaledDensity 2.0, 14sp gives 14*2+0.5 = 28.5, which
     * the cast truncates to 28.
     */
    public int spToPx(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Stops the polling timer before pausing so it no longer updates progress or loops the clip,
     * then shows the paused icon and state.
     */
    private void pauseEditor() {
        stopTimer();
        editor.pause();
        ivStart.setImageResource(R.drawable.icon_jianji_zanting);
        videoPlayStatus = VideoPlayStatus.editorPausing;
    }

    private void save() {
        dialog = new ProgressAlertDialog(VideoEditorActivity.this);
        pauseEditor();
        dialog.show();
        EpVideo epVideo = new EpVideo(imgSrc);
        outPut = CameraConstants.getNewOutputMediaFile(2);
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outPut);
        outputOption.bitRate = editorVideo.bitRate;
        outputOption.frameRate = editorVideo.frameRate;
        // Clipping is skipped when the full video is kept. Milliseconds become fractional
        // seconds, so 12750 becomes 12.75.
        if (!((startTime == 0) && (endTime == editor.getVideoDuration()))) {
            epVideo.clip(startTime / 1000f, (endTime - startTime) / 1000f);
        }
        if (isHasText) {
            // Writes the caption as a PNG named by the current time in the app-private temp
            // folder, creating the folder if absent.
            textPath = createTempDir(getFilesDir().getPath() + File.separator + "temp") + File.separator + System.currentTimeMillis() + ".png";
            TextToPng textToPng = new TextToPng();
            TextToPng.saveBitmap(textToPng.createTextImage(gifLayout.getText(), textColor), textPath);
            // Center the text image; width and height swap for rotated videos
            int left = (editorVideo.rotation == 90 ? editorVideo.height / 2 - textToPng.getWidth() / 2 : editorVideo.width / 2 - textToPng.getWidth() / 2);
            // For a 1920x1080 video with rotation 0 and a 400x100 caption, left is 960-200 = 760
            // and top is 540-50 = 490.
            int top = (editorVideo.rotation == 90 ? editorVideo.width / 2 - textToPng.getHeight() / 2 : editorVideo.height / 2 - textToPng.getHeight() / 2);
            epVideo.addDraw(new EpDraw(textPath, left, top, textToPng.getWidth(), textToPng.getHeight(), false, 0, 5));
        }

        // Success and failure post their work through runOnUiThread before touching the dialog or
        // finishing the activity.
        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The temporary caption PNG is deleted only after a successful export.
                        if (isHasText) {
                            File file = new File(textPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // Reuses the launching intent as the result, so the caller gets the new
                        // file under VideoPath, the same key this activity read its input from.
                        Intent intent = getIntent();
                        intent.putExtra("VideoPath", outPut);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // After a failure the activity stays open with the range and caption
                        // unchanged, so confirming again retries the export.
                        Toast.makeText(VideoEditorActivity.this, R.string.video_save_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(float v) {
                // Scales the reported value by 100 for the dialog, so 0.42 shows as 42.
                dialog.setProgress((int) (v * 100));
            }
        });
    }

    /**
     * Shown when a chosen range is three seconds or less; startTime and endTime were not changed,
     * so confirming puts the slider thumbs back on the previous range.
     */
    private void setDialog() {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(R.string.video_has_more5);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton(R.string.video_editor_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doubleSeekBar.setProgress(startTime, endTime);
                    }
                });
        normalDialog.show();
    }

    /**
     * Returns to the untouched video: hides every panel by passing an index one past the end,
     * drops the caption, restores the full range and restarts playback from zero.
     */
    private void setNull() {
        setVis(layouts.length);
        isHasText = false;
        gifLayout.setVisibility(View.GONE);
        startTime = 0;
        endTime = editor.getVideoDuration();
        editor.seekTo(startTime);
        progressBar.setMax(endTime - startTime);
        tvSchedule.setText("00:00/" + VideoUtils.parseTime(endTime - startTime));
        startEditor();
    }

    private void setSeekBar() {
        colorSeekBar = findViewById(R.id.color_seekbar);
        colorSeekBar.setOnChooseListener(new ColorSeekBar.ChooseListener() {
            @Override
            public void choose(String color) {
                gifLayout.setTextColor(Color.parseColor(color));
                textColor = color;
            }
        });
        // The label starts with the full duration because no range has been chosen yet.
        tvSchedule.setText("00:00/" + VideoUtils.parseTime(editor.getVideoDuration()));
        progressBar = findViewById(R.id.seek_bar);
        doubleSeekBar = findViewById(R.id.double_seek_bar);
        doubleSeekBar.setMaxValue(editor.getVideoDuration());
        // The range slider's thumbnail strip is decoded on a background thread so frame extraction
        // does not hold up activity creation.
        new Thread() {
            @Override
            public void run() {
                super.run();
                doubleSeekBar.setBackgroundBitmap(VideoUtils.videoToBitmap(imgSrc));
            }
        }.start();
        doubleSeekBar.setOnChangeListener(new DoubleSeekBar.OnChangeListener() {
            @Override
            public void onStart() {
                pauseEditor();
            }

            @Override
            public void onStop(float lowValue, float bigValie) {
                Log.i("loooog", "low" + lowValue + "big" + bigValie);
                // Rejects ranges of 3000 ms or less: thumbs at 1000 and 3800 give 2800 and bring
                // up the dialog, while 1000 and 5000 give 4000 and are accepted.
                if ((bigValie - lowValue) <= (float) 3000) {
                    setDialog();
                } else {
                    // The float slider values are truncated to whole milliseconds.
                    startTime = (int) lowValue;
                    endTime = (int) bigValie;
                    editor.seekTo(startTime);
                    progressBar.setMax(endTime - startTime);
                    tvSchedule.setText("00:00/" + VideoUtils.parseTime(endTime - startTime));
                    startEditor();
                }
            }

            @Override
            public void onRange(float lowValue, float bigValue) {

            }
        });
        // The initial range is the whole video, the same as setNull sets, so save skips clipping
        // until the user narrows it.
        startTime = 0;
        endTime = editor.getVideoDuration();
        progressBar.setMax(endTime - startTime);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseEditor();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is relative to the clip, so startTime is added back: progress 2000 with
                // startTime 5000 seeks to 7000 ms.
                editor.seekTo(startTime + seekBar.getProgress());
                startEditor();
            }
        });
    }

    private void setVideoView() {
        // Only preparation is acted on: playback starts on the UI thread once the player is ready,
        // and the other callbacks do nothing.
        editor.setIMediaCallback(new MediaPlayerWrapper.IMediaCallback() {
            @Override
            public void onVideoPrepare() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startEditor();
                    }
                });
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoSizeChange(int width, int height) {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoChanged(VideoInfo videoInfo) {

            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });
    }

    /**
     * Shows only the panel at the given index and hides the rest; an index outside 0 to
     * layouts.length-1, as setNull passes, hides them all.
     */
    private void setVis(int pisition) {
        for (int i = 0; i < layouts.length; i++) {
            if (i == pisition) {
                layouts[i].setVisibility(View.VISIBLE);
            } else {
                layouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counterpart of pauseEditor: starts the polling timer and playback, then shows the playing
     * icon and state.
     */
    private void startEditor() {
        if (isHasText) {
            gifLayout.setSoftKeyBoard();
        }
        startTimer();
        editor.start();
        ivStart.setImageResource(R.drawable.icon_jianji_bofang);
        videoPlayStatus = VideoPlayStatus.editorPlaying;
    }

    private void startTimer() {
        rxTimer.interval(new RxTimerUtil.RxAction() {
            @Override
            public void action(long number) {
                // Keeps the preview inside the clip: within 400 ms of endTime it rewinds to
                // startTime and pauses, and sets editorSeek so the next play press seeks again.
                // With endTime 10000 this fires at any position above 9600.
                if (editor.getCurrentDuration() > (endTime - 400)) {
                    editor.seekTo(startTime);
                    editor.pause();
                    progressBar.setProgress(0);
                    ivStart.setImageResource(R.drawable.icon_jianji_zanting);
                    videoPlayStatus = VideoPlayStatus.editorSeek;
                    tvSchedule.setText("00:00/" + VideoUtils.parseTime(endTime - startTime));
                } else {
                    // Otherwise the progress bar and label show the time elapsed within the clip.
                    progressBar.setProgress(editor.getCurrentDuration() - startTime);
                    tvSchedule.setText(VideoUtils.parseTime(editor.getCurrentDuration() - startTime) + "/" + VideoUtils.parseTime(endTime - startTime));
                    if (isHasText) {
                        // The caption preview stays visible only during the first 5000 ms of the
                        // clip.
                        if ((editor.getCurrentDuration() - startTime) > 5000) {
                            gifLayout.setVisibility(View.GONE);
                        } else {
                            gifLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private void stopTimer() {
        rxTimer.cancel();
    }

    /**
     * Binds the views and loads the VideoPath extra into editorVideo and the preview; setSeekBar
     * runs after setVideoPath because it reads the duration from editor.
     */
    public void initUI() {
        layouts = new LinearLayout[2];
        int[] ids = new int[]{R.id.ll_double, R.id.ll_text};
        for (int i = 0; i < layouts.length; i++) {
            layouts[i] = findViewById(ids[i]);
        }
        rxTimer = new RxTimerUtil();
        editor = findViewById(R.id.videoView);
        gifLayout = findViewById(R.id.giflayout);
        videoPlayStatus = VideoPlayStatus.editorPausing;
        tvSchedule = findViewById(R.id.tv_schedule);
        ivStart = findViewById(R.id.iv_start);
        ivStart.setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.image_xx).setOnClickListener(this);
        findViewById(R.id.image_sure).setOnClickListener(this);
        imgSrc = getIntent().getStringExtra("VideoPath");
        gifLayout.chooseText(true);
        editorVideo = VideoUtils.getVideoInfo(imgSrc);
        editor.setVideoPath(editorVideo);
        setSeekBar();
        gifLayout.setOnEditTextClickListener(new GifLayout.OnEditTextClickListener() {
            @Override
            public void onClick() {
                pauseEditor();
            }

            @Override
            public void onSure() {
                startEditor();
            }

            // Deleting the caption clears isHasText so save renders none; the selected tool and
            // visible panel stay as they were.
            @Override
            public void onDelete() {
                gifLayout.setVisibility(View.GONE);
                isHasText = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
            case R.id.image_xx:
                finish();
                break;
            case R.id.iv_start:
                switch (videoPlayStatus) {
                    case editorSeek:
                        editor.seekTo(startTime);
                        // fall through: restart playback from the clip start
                    case editorPausing:
                        startEditor();
                        break;
                    case editorPlaying:
                        pauseEditor();
                        break;
                }
                break;
            case R.id.image_sure:
                // With the full range and no caption nothing has changed, so the activity closes
                // without setting a result; otherwise it exports.
                if ((startTime == 0) && (endTime == editor.getVideoDuration()) && !isHasText) {
                    finish();
                } else {
                    save();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editor);
        // initUI must run first because it binds the views and loads the video; initData must come
        // before initRecycler, which reads list and editorType.
        initUI();
        initData();
        initRecycler();
        setVideoView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        editor.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the preview and stops the timer when the activity leaves the foreground.
        pauseEditor();
    }
}
