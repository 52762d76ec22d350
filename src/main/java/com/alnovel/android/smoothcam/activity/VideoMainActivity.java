/*
 * A video-editing screen that previews one or more clips with optional background music, a colour
 * filter and a GIF or text overlay, then exports the result. Editing fragments call the public
 * setters, which set the isHas* flags and rebuild the preview through setEditorRestart. A
 * repeating timer keeps the seek bar, time label and overlay in step with the video position.
 * Saving runs a chain of stages: merge the clips, then mix in the music, then filter, then
 * re-encode. Each stage is skipped when its flag is off and reads the previous stage's output
 * path. Intermediate files are deleted along the way, and the combined progress is computed from
 * allPosition and currentPosition.
 */
package com.alnovel.android.smoothcam.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.editor.adapter.FragmentAdapter;
import com.alnovel.android.smoothcam.editor.bean.VideoPlayStatus;
import com.alnovel.android.smoothcam.editor.fragment.EditorEffectsFragment;
import com.alnovel.android.smoothcam.editor.fragment.EditorMusicFragment;
import com.alnovel.android.smoothcam.editor.fragment.EditorVideoFragment;
import com.alnovel.android.smoothcam.editor.utils.ProgressAlertDialog;
import com.alnovel.android.smoothcam.editor.utils.RxTimerUtil;
import com.alnovel.android.smoothcam.editor.utils.VideoUtils;
import com.alnovel.android.smoothcam.editor.view.CustomViewPager;
import com.alnovel.android.smoothcam.editor.view.GifLayout;
import com.alnovel.android.smoothcam.editor.view.SignSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import utils.sys.ToastUtil;
import utils.video.gpufilter.helper.MagicFilterType;
import utils.video.media.MediaPlayerWrapper;
import utils.video.media.VideoInfo;
import utils.video.mediacodec.VideoClipper;
import utils.video.widget.VideoPreviewView;

/**
 * Hosts three editor fragments in a pager that the radio group switches between. Playback state
 * lives in playStatus, and the isHas* flags decide both what the preview plays and which export
 * stages run.
 */
public class VideoMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "VideoMainActivity";

    private ImageView image_spinner;
    public LinearLayout ll_spinner;

    /**
     * Pager holding the video, music and effects fragments, at indexes 0, 1 and 2.
     */
    private CustomViewPager viewPager;
    private List<Fragment> fragmentList;
    private RadioGroup radioGroup;
    public ImageView image_back;

    private PopupWindow popupWindow;

    public VideoPreviewView videoView;

    /**
     * Filter chosen in setEffects; it is applied to the preview on every restart and handed to
     * VideoClipper when saving.
     */
    MagicFilterType filterType;

    public ImageView iv_start;
    private SignSeekBar signSeekBar;
    /**
     * Drives the preview ticks that update the seek bar and time label; started and cancelled by
     * startTimer and stopTimer.
     */
    private RxTimerUtil rxTimer;
    /**
     * A separate timer created for each filter export; it only polls hasFinish and never touches
     * the preview.
     */
    private RxTimerUtil timerUtil;
    /**
     * Cumulative end time of every clip except the last, used as markers on the seek bar.
     */
    private float[] nulls;
    private TextView tvSchedule;
    /**
     * One of editorPlaying, editorPausing or editorRestart; onClick uses it to decide what the
     * play button does.
     */
    private VideoPlayStatus playStatus;
    /**
     * Total duration of all clips in infoList, summed by setSeekBar. It sets the seek bar maximum,
     * is the 5000 threshold for overlays, and is multiplied by 1000 when passed to clipVideo.
     */
    private float length;

    public ImageView iv_sure;
    /**
     * First clip, taken from the launching intent; its bitRate and frameRate are reused for every
     * EpEditor output, and its rotation for the preview drawer.
     */
    public VideoInfo info;
    public GifLayout gifLayout;

    /**
     * Clips in playback and merge order; the first entry is always info, added in initUI.
     */
    public List<VideoInfo> infoList = new ArrayList<>();

    /**
     * Music level for the preview player and the EpEditor mix; only changed by setVolume while
     * music is present.
     */
    private float volume = 1.0f;
    /**
     * Level of the clip's own audio, 0 (muted) until openSOLO(true); used for the preview and
     * passed to EpEditor.music.
     */
    private float soloVolume = 0;

    private MediaPlayer musicPlayer = null;

    private int rawMusic;
    private String musicPath;
    /**
     * Chooses the music source in setEditorRestart: true uses the resource id rawMusic, false uses
     * the file path musicPath.
     */
    private boolean isRaw = true;

    private boolean isHasGif = false;
    private boolean isHasMusic = false;
    private boolean isHasEffects = false;
    private boolean isHasText = false;
    /**
     * Highest percentage shown so far, so the dialog never moves backwards when a new stage
     * reports small values.
     */
    private int saveProgress = 0;

    /**
     * Number of export stages counted by saveVideo; currentPosition counts the stages already
     * completed. Both feed setPosition.
     */
    private int allPosition = 0;
    private int currentPosition = 0;

    /**
     * Export intermediates: output1 is the merged clip, output2 the music mix and output3 the
     * filtered video. output4 is set from outside this class and deleted after a save.
     */
    private String output1 = "";
    private String output2 = "";
    private String output3 = "";
    public String output4 = "";
    /**
     * Set by VideoClipper's onFinish callback and polled by progressTimer, which then starts
     * setMirror.
     */
    private boolean hasFinish = false;
    private ProgressAlertDialog dialog;


    /**
     * Walks every codec the device reports and returns true at the first encoder whose name
     * contains "hevc" (a case-sensitive match). Returns false when none match.
     */
    public static boolean isH265EncoderSupport() {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            String name = info.getName();
            if (info.isEncoder() && name.contains("hevc")) {
                return true;
            }
        }
        return false;
    }

    /**
     * On each tick, checks whether the filter export has finished. When it has, it counts that
     * stage as done, deletes the merge, music and output4 files, and stops itself. output3 is kept
     * because setMirror reads it next.
     */
    private void progressTimer() {
        timerUtil = new RxTimerUtil();
        timerUtil.interval(new RxTimerUtil.RxAction() {
            @Override
            public void action(long number) {
                if (hasFinish){
                    currentPosition++;
                    File file = new File(output1);
                    if (file.exists()){
                        file.delete();
                    }
                    File file1 = new File(output2);
                    if (file1.exists()){
                        file1.delete();
                    }

                    File file2 = new File(output4);
                    if (file2.exists()){
                        file2.delete();
                    }


                    // Cancelled before setMirror so later ticks cannot start a second re-encode.
                    timerUtil.cancel();
                    setMirror();

                }

            }
        });
    }

    /**
     * Filter stage. It renders path through filterType into a new output3 covering the whole
     * 0..length range. The poll timer is started first so that the onFinish flag gets picked up.
     */
    private void saveFilter(String path) {
        hasFinish = false;
        progressTimer();
        output3 = CameraConstants.getNewOutputMediaFile(2);

        VideoClipper videoClipper = new VideoClipper();
        videoClipper.setInputVideoPath(path);
        videoClipper.setFilterType(filterType);
        videoClipper.setOutputVideoPath(output3);
        videoClipper.setOnVideoCutFinishListener(new VideoClipper.OnVideoCutFinishListener() {
            @Override
            public void onError() {//视频裁剪失败
                timerUtil.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtil.show(getApplicationContext(), R.string.video_resolution_too_high);
                    }
                });
            }

            @Override
            public void onFinish() {
                hasFinish = true;
            }
        });

        try {
            // A false return means VideoClipper rejected the input: the screen closes with a
            // toast. An IOException is only logged.
            if (!videoClipper.clipVideo(0, ((long) length) * 1000)) {
                ToastUtil.show(this, getString(R.string.format_not_supported));
                timerUtil.cancel();
                dialog.dismiss();
                finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
            timerUtil.cancel();
            dialog.dismiss();
            Toast.makeText(this, R.string.video_save_failure, Toast.LENGTH_SHORT).show();
        }
    }

    private Handler handler;

    /**
     * Music stage. It mixes musicPath into path at soloVolume and volume, in that order, writing
     * output2. On success it either hands output2 to the filter stage or finishes with output2 as
     * the saved file.
     */
    private void saveMusic(String path) {
        output2 = CameraConstants.getBgmVideoOutputPath(path);
        EpEditor.music(path, musicPath, output2, soloVolume, volume, new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts the music stage as done before the next stage reports progress,
                        // so setPosition starts that stage at the right share.
                        currentPosition++;
                        if (isHasEffects) {
                            saveFilter(output2);
                        } else {
                            // Without effects, output2 is the final file, so only the merge result
                            // and output4 are removed.
                            File file = new File(output1);
                            if (file.exists()) {
                                file.delete();
                            }

                            File file2 = new File(output4);
                            if (file2.exists()){
                                file2.delete();
                            }

                            dialog.dismiss();

                            // Asks the media scanner to index the saved file so it shows up in the
                            // gallery.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(output2));
                            intent.setData(uri);
                            Context context = GimbalApplication.getApplication().getApplicationContext();
                            if (context != null) {
                                Log.d("sendBroadcast", "VideoMainActivity ACTION_MEDIA_SCANNER_SCAN_FILE,path = " + output2);
                                context.sendBroadcast(intent);
                            }
                            Toast.makeText(VideoMainActivity.this, R.string.video_save_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure every intermediate, including output2, is deleted before the screen
                // closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(output1);
                        if (file.exists()) {
                            file.delete();
                        }
                        File file1 = new File(output2);
                        if (file1.exists()) {
                            file1.delete();
                        }


                        File file2 = new File(output4);
                        if (file2.exists()){
                            file2.delete();
                        }

                        dialog.dismiss();
                        Toast.makeText(VideoMainActivity.this, R.string.video_save_failure, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                Log.d(TAG, "onProgress: " + progress);
                setPosition(progress);
            }
        });
    }

    /**
     * Starts an export. It first counts the stages so setPosition can split 100% evenly. Effects
     * count twice because both saveFilter and setMirror run. Example: two clips with music and
     * effects give allPosition 4, so each stage is worth 25%.
     */
    private void saveVideo() {
        dialog = new ProgressAlertDialog(this);
        dialog.show();


        // Stops preview playback, music and GIF so they do not run during the export.
        setEditorPasuing();
        allPosition = 0;
        currentPosition = 0;
        saveProgress = 0;
        if (infoList.size() > 1) {
            allPosition++;
        }
        if (isHasMusic) {
            allPosition++;
        }

        if (isHasEffects) {
            allPosition++;
            allPosition++;
        }

        // Several clips are merged first into output1, using the first clip's bitRate and
        // frameRate for the result.
        if (infoList.size() > 1) {
            output1 = CameraConstants.getNewOutputMediaFile(2);
            ArrayList<EpVideo> videoList = new ArrayList<>();

            for (VideoInfo videoInfo : infoList) {
                videoList.add(new EpVideo(videoInfo.path));
            }
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption(output1);
            outputOption.bitRate = info.bitRate;
            outputOption.frameRate = info.frameRate;
            EpEditor.merge(videoList, outputOption, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Merge done; the result flows into the music stage, otherwise the
                            // filter stage, otherwise it is saved as is.
                            currentPosition++;
                            if (isHasMusic) {
                                saveMusic(output1);
                            } else if (isHasEffects) {
                                saveFilter(output1);
                            } else {
                                // The merged file is final here, so only output4 is removed.
                                File file = new File(output4);
                                if (file.exists()) {
                                    file.delete();
                                }
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(new File(output1));
                                intent.setData(uri);
                                Context context = GimbalApplication.getApplication().getApplicationContext();
                                if (context != null) {
                                    Log.d("sendBroadcast", "ACTION_MEDIA_SCANNER_SCAN_FILE,path = " + output1);
                                    context.sendBroadcast(intent);
                                }

                                dialog.dismiss();
                                Toast.makeText(VideoMainActivity.this, R.string.video_save_success, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(VideoMainActivity.this, R.string.video_save_failure, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {
                    setPosition(progress);
                }
            });

        } else {
            // With one clip, the first stage reads the original file. With no music or effects the
            // screen just closes without writing anything.
            if (isHasMusic) {
                saveMusic(info.path);
            } else if (isHasEffects) {
                saveFilter(info.path);
            } else {
                dialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Pauses the video, the progress timer, the music and the GIF. isHasMusic is what guards
     * musicPlayer, so that flag must be true only while a player exists.
     */
    private void setEditorPasuing() {
        videoView.pause();
        iv_start.setImageResource(R.drawable.icon_jianji_zanting);
        playStatus = VideoPlayStatus.editorPausing;
        stopTimer();
        if (isHasMusic) {
            musicPlayer.pause();
        }

        if (isHasGif) {
            gifLayout.gifPause();
        }
    }

    /**
     * Starts video, timer, music and overlay together. Text has no animation, so it is only made
     * visible.
     */
    private void setEditorPlaying() {
        iv_start.setImageResource(R.drawable.icon_jianji_bofang);
        videoView.start();
        playStatus = VideoPlayStatus.editorPlaying;
        startTimer();
        if (isHasMusic) {
            musicPlayer.start();
        }
        if (isHasGif) {
            gifLayout.setVisibility(View.VISIBLE);
            gifLayout.gifStart();
        }

        if (isHasText) {
            gifLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the preview after an edit: rewinds, reapplies the filter, and recreates the music
     * player from scratch, then plays. The old player is stopped and released first.
     * MediaPlayer.create returns a prepared player; a file source needs prepare() before use.
     */
    private void setEditorRestart() {

        videoView.seekTo(0);
        stopTimer();

        if (isHasEffects) {
            videoView.setFilter(filterType);
        }

        if (isHasMusic) {
            try {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
                if (isRaw) {
                    musicPlayer = MediaPlayer.create(this, rawMusic);
                } else {
                    musicPlayer = new MediaPlayer();
                    musicPlayer.setDataSource(musicPath);
                    musicPlayer.prepare();
                }
                // Looping lets a short track cover a longer video; setSeekUp relies on this by
                // seeking modulo the track length.
                musicPlayer.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
                musicPlayer.release();
                musicPlayer = null;
                isHasMusic = false;
            }
        }

        if (isHasGif) {
            gifLayout.setVisibility(View.VISIBLE);
            gifLayout.gifRestart();
        }
        if (isHasText) {
            gifLayout.setVisibility(View.VISIBLE);
        }
        setEditorPlaying();
    }


    /**
     * Final stage. It re-encodes output3 through EpEditor.exec into a new file with the first
     * clip's bitRate and frameRate. On success output3 is deleted, leaving out as the saved video,
     * and the media scanner is told of it.
     */
    private void setMirror() {

        EpVideo epVideo = new EpVideo(output3);
        final String out = CameraConstants.getNewOutputMediaFile(2);
        EpEditor.OutputOption option2 = new EpEditor.OutputOption(out);
        option2.bitRate = info.bitRate;
        option2.frameRate = info.frameRate;
        Log.d(TAG, "setMirror: ");
        EpEditor.exec(epVideo, option2, new OnEditorListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(output3);
                        if (file.exists()) {
                            file.delete();
                        }
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(out))));

                        dialog.dismiss();
                        Toast.makeText(VideoMainActivity.this, R.string.video_save_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "onFailure: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(VideoMainActivity.this, R.string.video_save_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(float progress) {
                Log.d(TAG, "onProgress: " + progress);
                setPosition(progress);
            }
        });
    }

    /**
     * Sums the clip durations into length and records each clip boundary. Example: durations 3000,
     * 4000 and 2000 give length 9000 and nulls {3000, 7000}; a single clip gives an empty array.
     * infoList must hold at least one clip, because the array size is size - 1.
     */
    private void setSeekBar() {
        length = 0;
        nulls = new float[infoList.size() - 1];
        for (int i = 0; i < infoList.size(); i++) {
            length += infoList.get(i).duration;
            if (i < infoList.size() - 1) {
                nulls[i] = length;
            }
        }
        signSeekBar.setMax(length);
        signSeekBar.setNulls(nulls);
        tvSchedule.setText("00:00/" + VideoUtils.parseTime((int) length));
        // Touching the bar pauses everything, and releasing it seeks to the chosen point and
        // resumes.
        signSeekBar.setOnSignTouchListener(new SignSeekBar.OnSignTouchListener() {
            @Override
            public void onDown() {
                setSeekDown();
            }

            @Override
            public void onUp(float progress) {
                setSeekUp(progress);
            }
        });

    }


    /**
     * Pauses like setEditorPasuing but leaves playStatus alone, so the play button keeps its
     * previous meaning while dragging.
     */
    private void setSeekDown() {
        videoView.pause();
        iv_start.setImageResource(R.drawable.icon_jianji_zanting);
        stopTimer();
        if (isHasMusic) {
            musicPlayer.pause();
        }

        if (isHasGif) {
            gifLayout.gifPause();
        }
    }

    /**
     * Seeks video, music and overlay to progress and resumes. The music position wraps around its
     * duration. Example: progress 7000 on a 3000-long track seeks the music to 1000.
     */
    private void setSeekUp(float progress) {
        iv_start.setImageResource(R.drawable.icon_jianji_bofang);
        videoView.seekTo((int) progress);
        videoView.start();
        startTimer();

        if (isHasMusic) {
            musicPlayer.seekTo((int) progress % musicPlayer.getDuration());
            musicPlayer.start();
        }

        if (isHasGif) {
            // Overlays only exist in the first 5000 units, matching the cutoff in startTimer; past
            // it the overlay is hidden and the GIF paused.
            if (progress >= 5000) {
                gifLayout.setVisibility(View.GONE);
                gifLayout.gifPause();
            } else {
                gifLayout.setVisibility(View.VISIBLE);
                gifLayout.gifSeekTo((int) progress);
                gifLayout.gifStart();
            }
        }

        if (isHasText) {
            if (progress >= 5000) {
                gifLayout.setVisibility(View.GONE);
            } else {
                gifLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Preview callbacks arrive off the UI thread, so both are posted with runOnUiThread. Preparing
     * starts playback automatically; completion pauses and marks editorRestart, so the next tap on
     * the play button rewinds.
     */
    private void setVideoView() {
        videoView.setIMediaCallback(new MediaPlayerWrapper.IMediaCallback() {
            @Override
            public void onVideoPrepare() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setEditorPlaying();
                    }
                });
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoChanged(VideoInfo info) {

            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setEditorPasuing();
                        playStatus = VideoPlayStatus.editorRestart;
                    }
                });
            }

            @Override
            public void onVideoSizeChange(int width, int height) {
            }
        });
    }

    /**
     * 弹窗
     */
    private void showPopupWindow(View anchor) {
        View conentView = LayoutInflater.from(this).inflate(R.layout.item_proportion_choose, null);
        ImageView iv_916 = (ImageView) conentView.findViewById(R.id.iv_916);
        ImageView iv_11 = (ImageView) conentView.findViewById(R.id.iv_11);
        iv_916.setOnClickListener(this);
        iv_11.setOnClickListener(this);
        popupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Each tick copies the video position to the seek bar and label. Past 5000 it hides the
     * overlay and pauses the GIF, the same cutoff used in setSeekUp.
     */
    private void startTimer() {
        rxTimer.interval(new RxTimerUtil.RxAction() {
            @Override
            public void action(long number) {
                signSeekBar.setProgress(videoView.getCurrentDuration());
                if (videoView.getCurrentDuration() > 5000) {
                    if (isHasGif) {
                        gifLayout.gifPause();
                    }

                    gifLayout.setVisibility(View.GONE);
                }
                tvSchedule.setText(VideoUtils.parseTime(videoView.getCurrentDuration()) + "/" + VideoUtils.parseTime((int) length));
            }
        });
    }

    private void stopTimer() {
        rxTimer.cancel();
    }

    /**
     * Appends a clip and reloads the preview with the whole list. The maximum set here is then
     * replaced by the summed length in setSeekBar.
     */
    public void addVideoPath(String path) {
        infoList.add(VideoUtils.getVideoInfo(path));
        videoView.changeVideo(infoList);
        signSeekBar.setMax(videoView.getVideoDuration());
        setSeekBar();
    }

    /**
     * Reloads the preview after infoList was edited elsewhere and rebuilds the seek bar and its
     * markers.
     */
    public void changeVideo() {
        videoView.changeVideo(infoList);
        signSeekBar.setMax(videoView.getVideoDuration());
        setSeekBar();
    }

    /**
     * Requires a "videoPath" intent extra. The first clip is added to infoList before setSeekBar
     * runs, which keeps the marker array size non-negative.
     */
    public void initUI() {
        tvSchedule = (TextView) findViewById(R.id.tv_schedule);
        playStatus = VideoPlayStatus.editorPausing;
        iv_sure = (ImageView) findViewById(R.id.iv_sure);
        ll_spinner = (LinearLayout) findViewById(R.id.ll_spinner);
        videoView = findViewById(R.id.videoView);
        iv_sure.setOnClickListener(this);
        ll_spinner.setOnClickListener(this);
        iv_start = (ImageView) findViewById(R.id.iv_start);
        signSeekBar = (SignSeekBar) findViewById(R.id.sign_seekbar);
        gifLayout = (GifLayout) findViewById(R.id.giflayout);
        iv_start.setOnClickListener(this);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        rxTimer = new RxTimerUtil();
        info = VideoUtils.getVideoInfo(getIntent().getStringExtra("videoPath"));
        infoList.add(info);
        videoView.setVideoPath(info);
        setSeekBar();
        setVideoView();

        radioGroup = (RadioGroup) findViewById(R.id.radio);
        image_spinner = (ImageView) findViewById(R.id.image_spinner);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setScanScroll(false);
        radioGroup.setOnCheckedChangeListener(this);
        fragmentList = new ArrayList<>();
        // The order here must match the indexes in onCheckedChanged and the fragmentList.get(0)
        // cast in onClick.
        fragmentList.add(new EditorVideoFragment());
        fragmentList.add(new EditorMusicFragment());
        fragmentList.add(new EditorEffectsFragment());
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(0);
        RadioButton radioButton = (RadioButton) findViewById(R.id.radio_video);
        radioButton.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.radio_video:
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio_music:
                viewPager.setCurrentItem(1);
                break;
            case R.id.radio_effects:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Handles the popup choices, the play button, save and back. Back asks the video fragment to
     * delete its edited video before closing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_spinner:
                image_spinner.setImageResource(R.drawable.icon_169);
                showPopupWindow(ll_spinner);
                break;
            case R.id.iv_916:
                image_spinner.setImageResource(R.drawable.icon_916);
                popupWindow.dismiss();
                break;
            case R.id.iv_11:
                image_spinner.setImageResource(R.drawable.icon_11);
                popupWindow.dismiss();
                break;
            // The play button cycles the states: playing pauses, paused plays, and finished
            // rewinds through setEditorRestart.
            case R.id.iv_start:
                if (playStatus == VideoPlayStatus.editorPlaying) {
                    setEditorPasuing();
                } else if (playStatus == VideoPlayStatus.editorPausing) {
                    setEditorPlaying();
                } else if (playStatus == VideoPlayStatus.editorRestart) {
                    setEditorRestart();
                }
                break;
            case R.id.iv_sure:
                saveVideo();
                break;
            case R.id.image_back:
                EditorVideoFragment videoFragment = (EditorVideoFragment) fragmentList.get(0);
                videoFragment.deleteEditedVideo();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The handler is created here on the main thread before initUI, so saveFilter can post UI work
     * to it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_mian);
        handler = new Handler();
        initUI();
    }

    /**
     * Releases the preview and, when present, the music player; musicPlayer is not set to null
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
        if (isHasMusic){
            musicPlayer.stop();
            musicPlayer.release();
        }

    }

    /**
     * Pauses only when the video is actually playing, so an already paused or finished state is
     * left unchanged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(videoView.isPlaying()) {
            setEditorPasuing();
        }
    }

    /**
     * Reapplies the first clip's rotation to the preview drawer on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoView.setDrawerRotation(info.rotation);
    }

    /**
     * Sets the clip's own audio level, both for the preview and for the later music mix.
     */
    public void openSOLO(boolean isCheck) {
        soloVolume = isCheck ? 1.0f : 0.f;
        videoView.setVolume(soloVolume);
    }

    /**
     * Stops and drops the preview player and clears the flag, so the pause and play paths skip the
     * music.
     */
    public void removeMusic(){
        if (musicPlayer != null){
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        isHasMusic = false;
    }

    /**
     * Turns on the filter stage and restarts the preview so the filter shows from the start.
     */
    public void setEffects(MagicFilterType magicFilterType) {
        filterType = magicFilterType;
        isHasEffects = true;
        setEditorRestart();
    }

    /**
     * Switches to a file track; the restart builds a new player from musicPath.
     */
    public void setLocalMusic(String path) {
        isHasMusic = true;
        isRaw = false;
        musicPath = path;
        setEditorRestart();
    }

    /**
     * Maps one stage's progress onto the overall bar: each stage gets 100 / allPosition (integer
     * division) and earlier stages are added in full. Example: allPosition 4, currentPosition 1
     * and a stage progress of 0.5 give 12.5 + 25, so 37. Values never go backwards and anything
     * above 100 is not shown.
     */
    public void setPosition(float progress) {
        int position = (int) ((progress * 100) / allPosition + (100 / allPosition) * currentPosition);


        if (saveProgress < position) {
            saveProgress = position;
            if (position <= 100) {
                dialog.setProgress(position);
            }
        }


    }

    /**
     * Sets a resource track and restarts, then calls setLocalMusic(name). That second call leaves
     * isRaw false and musicPath set to name, so the second restart and any save use name as a file
     * path.
     */
    public void setRawMusic(int path, String name) {
        isHasMusic = true;
        isRaw = true;
        rawMusic = path;
        setEditorRestart();
        setLocalMusic(name);
    }

    /**
     * Only for videos longer than 5000, since overlays last the first 5000 units. Position 0 picks
     * the text overlay and leaves the preview paused at the start; any other value picks the GIF
     * and plays. The two flags are always set opposite to each other.
     */
    public void setTextEffects(int position) {
        if (length > 5000) {
            if (position == 0) {
                isHasGif = false;
                isHasText = true;
                gifLayout.chooseText(true);
                gifLayout.setVisibility(View.VISIBLE);
                setEditorRestart();
                setEditorPasuing();
            } else {
                gifLayout.chooseText(false);
                gifLayout.setVisibility(View.VISIBLE);
                isHasGif = true;
                isHasText = false;
                setEditorRestart();
            }
        } else {
            Toast.makeText(this, R.string.video_has_more5, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignored when no music is set. Otherwise it updates the preview player and stores the level
     * for the export mix.
     */
    public void setVolume(float vol) {
        if (isHasMusic) {
            musicPlayer.setVolume(vol, vol);
            volume = vol;
        }
    }
}
