/*
 * Drives a multi-page vlog screen over the camera: page 1 plays a sample clip of each shooting
 * mode one after another, page 2 loops the selected mode's sample in a scaling list, page 3
 * records in that mode, and the take is mixed with music and played back for saving.
 * currentPosition holds the page, and mode flags such as isHitchcock and isSurroundVideo pick the
 * branches in back(), stopRecord(), takeVideo() and rotate(). A timed take goes through
 * startShooting, a mode entry, startCountDown, takeVideo on the activity's executor,
 * startVideoTimer, the timer's onFinish, finishRecord and compositeMusic. Fast transition instead
 * records scenes timed by its progress bar and merges them, and smart follow hands capture to
 * SmartFollowPresenter, which calls back through ISmartFollowView. Work from worker threads and
 * editor callbacks reaches the views through handler posts or runOnUiThread.
 */
package com.alnovel.android.smoothcam.vlog;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.config.VideoManager;
import com.alnovel.android.smoothcam.connection.HeartBeatConnection;
import com.alnovel.android.smoothcam.editor.fragment.EditorMusicFragment;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.rxpermissions2.ContextUtils;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.util.GlideCacheUtil;
import com.alnovel.android.smoothcam.util.TimeTools;
import com.alnovel.android.smoothcam.vlog.adapter.DetailedPreviewAdapter;
import com.alnovel.android.smoothcam.vlog.adapter.DetailedPreviewLandAdapter;
import com.alnovel.android.smoothcam.vlog.adapter.SimplePreviewAdapter;
import com.alnovel.android.smoothcam.vlog.bean.VideoBean;
import com.alnovel.android.smoothcam.vlog.bean.VlogPreviewBean;
import com.alnovel.android.smoothcam.vlog.callback.ShootCountDownCallback;
import com.alnovel.android.smoothcam.vlog.callback.VlogFragmentCallback;
import com.alnovel.android.smoothcam.vlog.exoplayer.PlayUtil;
import com.alnovel.android.smoothcam.vlog.mode.Inception;
import com.alnovel.android.smoothcam.vlog.mode.RoundVideo;
import com.alnovel.android.smoothcam.vlog.presenter.SmartFollowPresenter;
import com.alnovel.android.smoothcam.vlog.presenter.iview.ISmartFollowView;
import com.alnovel.android.smoothcam.vlog.widget.DetailedLandVlogView;
import com.alnovel.android.smoothcam.vlog.widget.DoubleButtonDialog;
import com.alnovel.android.smoothcam.vlog.widget.FastTransitionProgressBar;
import com.alnovel.android.smoothcam.vlog.widget.HitchcockSettingView;
import com.alnovel.android.smoothcam.vlog.widget.LoadingView;
import com.alnovel.android.smoothcam.vlog.widget.OneButtonDialog;
import com.alnovel.android.smoothcam.vlog.widget.ScaleLayoutManager;
import com.alnovel.android.smoothcam.vlog.widget.SimpleVlogView;
import com.alnovel.android.smoothcam.vlog.widget.SlidePreview;
import com.alnovel.android.smoothcam.vlog.widget.TextureVideoView;
import com.alnovel.android.smoothcam.vlog.widget.TimeView;
import com.alnovel.android.smoothcam.vlog.widget.ViewPagerLayoutManager;
import com.alnovel.objecttracking.ObjectTracking;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;
import com.ixnono.magicfilter.transition.TransitionVideoRender;
import com.ixnono.magicfilter.utils.Size;
import com.ixnono.magicfilter.widget.MagicCameraView;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;

import utils.io.FileUtil;
import utils.io.SDCardUtil;
import utils.sys.DensityUtil;

/**
 * Built with the two-argument constructor and given a VlogFragmentCallback through
 * setPhotographyFrgCallback before smart follow is used, since the smart-follow paths call
 * mVlogFragmentCallback directly; showPreview2 is where it is checked for null.
 */
public class PhotographyFragment extends Fragment
        implements View.OnClickListener, SimplePreviewAdapter.SimpleItemClickListener, ISmartFollowView {
    /**
     * 智能跟随在预览列表中的下标
     */
    private static final int SMART_FOLLOW_MODE = 3;
    /**
     * Values held in currentPosition. Pages 1 to 4 follow the flow of sample grid, detail list,
     * shooting and result playback, and 5 marks a music mix in progress so stopRecord's posted
     * return to page 2 is skipped. SMART_FOLLOW_MODE has the same value 3, so smart follow counts
     * as the shooting page in back() and onPause().
     */
    public static final int POSITION_FIRST_PREVIEW = 1;
    public static final int POSITION_SECOND_PREVIEW = 2;
    public static final int POSITION_THIRD = 3;

    public static final int POSITION_FULL_PREVIEW = 4;
    public static final int POSITION_COMPOSITING = 5;
    /**
     * Built in the constructor, before any view exists, with the starting rotation; rotate()
     * forwards later changes through orientationChanged and onDestroy releases it.
     */
    private final SmartFollowPresenter mSmartShootPresenter;

    private View root;
    /**
     * 根布局的宽和高
     */
    private int rootWidth;
    /**
     * Both sizes are read once in the first global layout, while the root is still unrotated, and
     * rotate() swaps them into the layout params for landscape.
     */
    private int rootHeight;
    private ImageView ivReturn;
    /**
     * Taken from getActivity in onAttach, so the cast fails if another activity hosts this
     * fragment. Its executorService runs the recording work, and its separationAPI sets and
     * cancels the exposure/focus lock and runs the Hitchcock recorder.
     */
    private CameraActivity cameraActivity;
    private TextView tvStartShooting;
    /**
     * Plays recorded clips: the mixed result on page 4, a single fast-transition scene, and the
     * merged scenes. It is created lazily where needed and set back to null by
     * releaseFullPreviewPlayer, which previewProgressRunnable checks before polling again.
     */
    private SimpleExoPlayer fullPreviewPlayer;
    private ImageView ivShoot;
    /**
     * 拍摄时的手机屏幕方向
     */
    private int currentRotation = 0;
    private TextView tvReshootDelete;
    private TextView tvSaveVideo;
    private RecyclerView rvDetailedPreview;
    private RecyclerView rvSimplePreview;

    /**
     * 拍摄时长 ms
     */
    public long time = 16 * 1000;

    /**
     * Filled in onAttach and shared by both page-2 adapters, so a scaleLayoutManager position
     * indexes this list and matches the INCEPTION to SURROUND_VIDEO constants read in
     * startShooting.
     */
    private ArrayList<VlogPreviewBean> detailedPreviewList = new ArrayList<>();
    /**
     * Created in onAttach with no Looper argument, so it runs on the thread that attached the
     * fragment; worker-thread and editor callbacks post their view changes through it.
     */
    private Handler handler;
    private TextView tvCountDown;
    private Group bluetoothDialogGroup;
    private OneButtonDialog oneButtonDialog;
    private Group simpleGroup;
    private Group saveVideoGroup;
    private Group videoLostGroup;
    private ArrayDeque<VideoBean> videoBeans = new ArrayDeque<>();
    private TimeView timeView;
    /**
     * 这个是小窗口
     */
    private TextureVideoView tvvSmall;
    /**
     * While visible it blocks input: onClick returns at once, canShoot is false and
     * shootFastTransitionNext does nothing.
     */
    private LoadingView loadingView;

    /**
     * 合成背景音乐后的视频，合成失败时为原视频
     */
    private File finalVideo;
    /**
     * 状态位，当前的preview页面,1=页面1，2==页面2,3==页面3
     */
    private int currentPosition = POSITION_FIRST_PREVIEW;
    /**
     * 预览数据
     */
    private ArrayList<VlogPreviewBean> simpleList = new ArrayList<>();
    /**
     * Phone-movement hint shown only when canShowSlidePreview holds; it is placed with the same
     * Rotate.adjustTimeView call as timeView.
     */
    private SlidePreview slidePreview;

    private ConstraintLayout clRoot;
    /**
     * 希区柯克设置部分
     */
    private HitchcockSettingView hitchcockSettingView;
    private ProgressBar hitchcockProgress;
    private Group hitchcockProgressGroup;
    /**
     * 快速转场
     */
    private FastTransitionProgressBar fastTransitionProgressBar;
    /**
     * 是否正在拍摄
     */
    public volatile boolean isShooting = false;
    /**
     * Page-3 mode flags chosen by startShooting. showPreview2 clears isHitchcock and
     * isSurroundVideo, hideFastTransition clears isFastTransition and closeSmartFollow clears
     * isSmartFollow; back(), stopRecord() and takeVideo() branch on them.
     */
    private boolean isHitchcock = false;
    private boolean isInception = false;
    private boolean isFastTransition = false;
    private boolean isSmartFollow;
    /**
     * 环绕视频
     */
    private boolean isSurroundVideo = false;
    private TextView tvShootNext;
    private Guideline previewGuideline;
    /**
     * 提示文字
     */
    private TextView tvToast;

    /**
     * Portrait and landscape adapters over the same detailedPreviewList. rotate0 and rotate90 swap
     * which one rvDetailedPreview shows, which rebinds the items; only the landscape one gets a
     * start callback, because tvStartShooting is hidden at 90 degrees.
     */
    private DetailedPreviewAdapter detailedPortraitAdapter;
    private DetailedPreviewLandAdapter detailedLandAdapter;
    /**
     * Built in onAttach and used for the sample and clip playback, from raw resources and from
     * recorded files alike.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * 页面1、2预览视频的播放器，拍摄时播放背景音乐
     */
    private SimpleExoPlayer simplePlayer;
    /**
     * 页面2当前选中的位置
     */
    private int currentDetailPos;
    /**
     * Its getCurrentPosition is the selected page-2 item: startShooting reads it to pick the mode
     * and rotate() reads it to keep the selection. rotate0 and rotate90 reset its minimum scale.
     */
    private ScaleLayoutManager scaleLayoutManager;
    /**
     * 电影模式的5个挡位
     */
    private static final int INCEPTION = 0;
    /**
     * Indexes into detailedPreviewList. SURROUND_VIDEO is 4 only when the smart-follow entry sits
     * at 3, which onAttach adds above API M; below that, surround sits at 3 and startShooting
     * reaches it by falling through the SMART_FOLLOW_MODE case.
     */
    private static final int HITCHCOCK = 1;
    private static final int FAST_TRANSITION = 2;
    private static final int SURROUND_VIDEO = 4;

    private ImageView ivPlayback;

    /**
     * Scene events from fastTransitionProgressBar. Both fast transition and smart follow use them,
     * since both show their clips as segments of that bar.
     */
    private FastTransitionProgressBar.OnSceneListener onSceneListener = new FastTransitionProgressBar.OnSceneListener() {
        @Override
        public void onSceneClick(String filePath) {
            // A null path means the tapped segment holds no clip, so the screen goes back to
            // shooting. In smart follow, face tracking restarts and the shutter stays hidden;
            // otherwise the shutter is placed for the rotation and shown.
            if (filePath == null) {
                hideTransitionSimplePreview();
                Rotate.adjustIvShoot(getContext(), currentRotation, ivShoot);
                if (isSmartFollow) {
                    mSmartFollowPreIv.setVisibility(View.GONE);
                    transitionButtonGroup.setVisibility(View.INVISIBLE);
                    mSmartShootPresenter.startTrackFaceShoot();
                } else {
                    ivShoot.setVisibility(View.VISIBLE);
                }
            } else {
                //显示单个preview的预览
                if (isSmartFollow) {
                    // A recorded segment in smart follow: face tracking stops and any running
                    // countdown is cancelled first, or its finish would still call takePicture
                    // over the still preview.
                    mVlogFragmentCallback.stopFaceTrack();
                    if (startShootingTimer != null) {
                        startShootingTimer.cancel();
                    }
                    showSmartFollowItemPreview(filePath);
                    tvToast.setVisibility(View.GONE);
                } else {
                    showTransitionSimplePreview(filePath);
                }
            }
        }

        @Override
        public void onSceneFinished(String path) {
            // Ignored once shooting has already ended, e.g. after stopRecord, whose
            // showTransitionSceneFinish clears isShooting; a scene stopped that way therefore
            // opens no preview.
            if (isShooting) {
                showTransitionSimplePreview(path);
                showTransitionSceneFinish();
                // In fast transition it is the scene's end, not videoTimer, that closes the
                // recording, so the flag is cleared here.
                isTakingVideo = false;
            }
        }

        @Override
        public void onSceneStart(int currentSelectPosition) {
            // Marks shooting, locks the bar, and starts or resumes the background music.
            showTransitionStart();
        }
    };
    /**
     * The 3-2-1 countdown, built anew by each startCountDown. It is null until the first count,
     * which is why callers check it before cancel.
     */
    private CountDownTimer startShootingTimer;
    /**
     * The player that onStop paused, resumed by onResume; null when neither player existed.
     */
    private SimpleExoPlayer currentPlayer;
    /**
     * Recorder rotation chosen in takeVideo; the preview views combine it with currentRotation to
     * orient recorded clips.
     */
    private int startDegree;

    /**
     * 仅仅负责更新进度
     */
    private Runnable previewProgressRunnable = new Runnable() {
        @Override
        public void run() {
            /*
             *以下情况停止更新进度
             * 1.previewProgressBar被设置为GONE
             * 2.fullPreviewPlayer被设置为null
             */
            if (previewProgressBar.getVisibility() == View.VISIBLE && fullPreviewPlayer != null) {
                // Percent of the clip played: a position of 3000 ms in a 12000 ms clip gives 3000
                // * 100 / 12000 = 25.
                previewProgressBar.setProgress((int) (fullPreviewPlayer.getCurrentPosition() * 1F * 100
                        / fullPreviewPlayer.getDuration()));
                // Reposts itself every 200 ms for as long as the bar stays visible and the player
                // exists.
                handler.postDelayed(previewProgressRunnable, 200);
            } else {
                // removeCallbacks also drops any other pending copy of this runnable, since
                // several show paths post it.
                handler.removeCallbacks(this);
            }
        }
    };

    private ProgressBar previewProgressBar;
    private TextView tvTransitionSave;
    private TextView tvReshoot;
    private Group transitionButtonGroup;
    /**
     * Full-screen view for the merged fast-transition video; single clips and the page-4 result
     * use tvvSmall instead.
     */
    private TextureVideoView tvvFullScreen;
    private ImageView mSmartFollowPreIv;

    /**
     * 视频定时,单位ms
     */
    private CountDownTimer videoTimer = new CountDownTimer(0x7fffffff, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            /*
             * 手动计时，计时到0时结束录制
             */
            time -= 1000;
            if (time <= 0) {
                time = 0;
                // onFinish is called directly; the timer itself is cancelled by stopVideoTimer,
                // which finishRecord posts. Ticks that arrive before that post runs clamp time at
                // 0 and call onFinish again, which then finds isShooting false and does nothing.
                onFinish();
            }
            String countTimeByLong = TimeTools.getCountTimeByLong(time);
            // The first three characters of the formatted countdown are dropped before display.
            String timeText = countTimeByLong.substring(3);
            timeView.setTime(timeText);
            timeView.setStorage((SDCardUtil.getSDCardAllSize()) + "GB");
            if (isHitchcock) {
                // Share of the Hitchcock zoom elapsed. With duration 10, time starts at 11000, so
                // the first tick reads (10 - 10) / 10 = 0; at 5000 it is (10 - 5) / 10 = 0.5, so
                // the bar shows 50.
                float progress = (hitchcockSettingView.duration - time / 1e3F) / (hitchcockSettingView.duration * 1F);
                hitchcockProgress.setProgress((int) (progress * 100));
            }
        }

        // Posted from onFinish, so Return locks and the loading view covers the wait until the mix
        // ends.
        private void showLoadingAndDisableReturn() {
            disableReturn();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            // Guards against a take that stopRecord already ended; only a take still running when
            // time runs out goes on to the mix.
            if (isShooting) {
                // false keeps the recorded file, which compositeMusic reads next.
                finishRecord(false);
                // Surround returns the shutter to idle on the main thread and hides it, since its
                // result goes to page 4.
                if (isSurroundVideo) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishShooting();
                            ivShoot.setVisibility(View.GONE);
                        }
                    });
                }
                // Posted after finishRecord's own post, so the timer cancel and countdown hiding
                // run first.
                handler.post(() -> showLoadingAndDisableReturn());
                Lifecycle lifecycle = getLifecycle();
                // 只有fragment仍处于可见状态时才合成背景音乐
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    compositeMusic();
                }
            }
        }
    };

    /**
     * 保存pos,在旋转之前
     */
    private long simplePosBeforeRotate = 0;
    /**
     * 是否尚未恢复过旋转前的pos，每次开始播放都要重置
     */
    private boolean simpleVideoFirstReady = true;
    private Player.EventListener simpleListener;
    private int currentSimpleVideoIndex = 0;

    /**
     * 是否正在录制
     */
    private volatile boolean isTakingVideo = false;
    /**
     * 在录制的过程中stop
     */
    private boolean isTakingVideoWhenStop = false;
    private GLSurfaceView mGlSurfaceViewPre;
    private boolean isFastTransitionBgmPlayed = false;

    private Runnable hidePlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            ivPlayback.setVisibility(View.GONE);
        }
    };
    private final Context mContext;
    private VlogFragmentCallback mVlogFragmentCallback;

    public PhotographyFragment(Context context,int currentRotation) {
        mContext=context;
        this.currentRotation=currentRotation;
        mSmartShootPresenter=new SmartFollowPresenter(context,this,currentRotation);
    }

    /**
     * 返回上一页面
     */
    private void back() {
        // Return follows the page. Page 1 hides the button and page 5 disables it, so neither has
        // a case. On page 3, Hitchcock asks before discarding, and only while shooting; fast
        // transition drops every scene, surround goes straight back, smart follow drops the
        // current clip, and the remaining mode asks through the video-lost dialog.
        switch (currentPosition) {
            case 2:
                showPreview1();
                break;
            case 3:
                if (isHitchcock) {
                    if (isShooting) {
                        videoLostGroup.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isFastTransition) {
                        backFastTransition();
                    } else if (isSurroundVideo) {
                        showPreview2();
                    } else if (isSmartFollow) {
                        mSmartShootPresenter.unSaveCurVideo();
                        closeSmartFollow();
                    } else {
                        videoLostGroup.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 4:
                if (isFastTransition) {
                    backFastTransition();
                    break;
                }
                // Return on page 4 discards the shown result file before going back to page 2.
                if (finalVideo != null) {
                    // From Android Q on, the file is removed through the media store by its name;
                    // before that it is deleted from disk directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtil.deleteMedia(mContext, finalVideo.getName());
                    } else {
                        finalVideo.delete();
                    }
                }
                loadingView.setVisibility(View.GONE);
                showPreview2();
                break;

        }

    }

    /**
     * Order matters: hideFastTransition clears isFastTransition before rotate, which ignores calls
     * while that flag is set, so an orientation change made during the scenes is applied here.
     */
    private void backFastTransition() {
        fastTransitionProgressBar.deleteAllVideos();
        hideFastTransition();
        rotate(cameraActivity.currentAngle);
        showPreview2();
    }

    /**
     * 录制之前的准备
     */
    private void beforeTakeVideo() {
        // Called by the countdown at second 2, so preparing the scene or surround round overlaps
        // the rest of the count.
        if (isFastTransition) {
            fastTransitionProgressBar.startScenePre(cameraActivity.executorService);
        }
        if (isSurroundVideo) {
            RoundVideo.prepare(cameraActivity.executorService);
        }
    }

    /**
     * 是否可以显示滑动预览
     */
    private boolean canShowSlidePreview() {
        // The slide preview exists only for surround video above API M.
        return isSurroundVideo && Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Returns true when a device is connected; otherwise it shows the disconnect dialog and
     * returns false, leaving the caller to abort.
     */
    private boolean checkBluetoothConnect() {
        if (DeviceManageService.isConnected()) {
            return true;
        }
        bluetoothDialogGroup.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * 检查raw资源视频是否可读取
     */
    private boolean checkUriValid(final int rawId) {
        // Builds the android.resource URI for the raw id. setDataSource throws while the resource
        // cannot be opened, which gives the false result; the retriever is released on both paths.
        Uri videoUri = Uri.parse("android.resource://" + ContextUtils.getPackageName() + "/" + rawId);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), videoUri);
        } catch (Exception ex) {
            ex.printStackTrace();
            try { retriever.release(); } catch (java.io.IOException ignored) { }
            return false;
        }
        try { retriever.release(); } catch (java.io.IOException ignored) { }
        return true;
    }

    /**
     * Leaves smart follow entirely: flags cleared, countdown stopped, presenter and callback
     * reset, each smart-follow view hidden, then page 2. The GL preview exists only after
     * startPreviewAfterShoot, hence its null check.
     */
    private void closeSmartFollow() {
        isSmartFollow = false;
        isShooting = false;
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.black_cc000000));
        // Re-enables the shutter if the countdown had disabled it.
        onCountDownEnd();
        if (startShootingTimer!=null)
        startShootingTimer.cancel();
        mSmartShootPresenter.resetSmartFollowMode();
        mVlogFragmentCallback.closeSmartFollow();
        mSmartFollowPreIv.setVisibility(View.GONE);
        fastTransitionProgressBar.setVisibility(View.GONE);
        fastTransitionProgressBar.setBar5Visibility(false);
        ivPlayback.setVisibility(View.GONE);
        tvvFullScreen.setVisibility(View.GONE);
        tvTransitionSave.setVisibility(View.GONE);
        tvToast.setVisibility(View.GONE);
        transitionButtonGroup.setVisibility(View.INVISIBLE);
        showPreview2();
        if(mGlSurfaceViewPre!=null) {
            mGlSurfaceViewPre.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the still preview and its buttons without leaving smart follow.
     */
    private void closeSmartFollowImgPre() {
        mSmartFollowPreIv.setVisibility(View.GONE);
        transitionButtonGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * 从页面2进入页面3的共同操作
     */
    private void commonEnter3() {
        // Shared by the page-2 to page-3 entries other than smart follow. The page is marked
        // before the views change, the camera shows through a transparent background, and the
        // sample player is stopped but kept, because startVideoTimer and showTransitionStart reuse
        // it for background music.
        currentPosition = POSITION_THIRD;
        hidePreview2();
        //初始化TimeView的位置
        Rotate.adjustTimeView(getContext(), currentRotation, isSurroundVideo, timeView);
        //初始化slidePreview的位置
        if (canShowSlidePreview()) {
            Rotate.adjustTimeView(getContext(), currentRotation, isSurroundVideo, slidePreview);
        }
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.transparent));
        if (simplePlayer != null) {
            simplePlayer.stop();
        }
    }

    /**
     * 从页面3进入页面4，合成背景音乐
     */
    private void compositeMusic() {
        // Marked as compositing first, so stopRecord's posted return to page 2 is skipped. The
        // input is the Hitchcock encoder file when Hitchcock ran, otherwise the VideoManager file.
        currentPosition = POSITION_COMPOSITING;
        String path = isHitchcock ? TextureMovieEncoder.path : VideoManager.getInstance().path;
        if (path == null) {
            Log.e("PhotographyFragment", "compositeMusic: video path is null");
            // Nothing was recorded: back to page 2, after the loading view onFinish posts.
            handler.post(() -> showPreview2());
            return;
        }
        File filesDir = cameraActivity.getFilesDir();
        int musicResId;
        String musicName;
        // Music follows the mode: modes other than Hitchcock and surround that reach here,
        // inception among them, get the inception track.
        if (isHitchcock) {
            musicResId = R.raw.hitchcock_15;
            musicName = "music_hitchcock";
        } else if (isSurroundVideo) {
            musicResId = R.raw.surround_music;
            musicName = "music_surround";
        } else {
            musicResId = R.raw.inception_music;
            musicName = "music_inception";
        }
        // Copied from the raw resources into app storage on first use, then reused.
        File music = getMusic(filesDir, musicName, musicResId);
        // A null output path aborts the same way as a null input: page 2 is posted behind the
        // loading view.
        String outputPath = CameraConstants.getBgmVideoOutputPath(path);
        if (outputPath == null) {
            Log.e("PhotographyFragment", "compositeMusic: output path is null");
            handler.post(() -> showPreview2());
            return;
        }
        // Cleared so that onResume does not treat this take as interrupted and jump back to page 2
        // during the mix.
        isTakingVideoWhenStop=false;
        // The mix starts 4 s later on the main thread; the loading view posted by the timer covers
        // the wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                compositeMusic(path, music.getPath(), outputPath);
            }
        },4000);
    }

    /**
     * Mixes musicPath into the video at path and writes outputPath. The listener's methods may run
     * off the main thread, so view work is posted to handler; an exception while starting the mix
     * is only logged, which leaves the loading view up.
     */
    private void compositeMusic(String path, String musicPath, String outputPath) {
        try {
            EpEditor.music(path, musicPath, outputPath, 0F, 2F, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    /**
                     * 这个方法不在主线程
                     */
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have detached during the mix; then no view is
                            // touched and the files stay as they are.
                            if (getContext() == null) {
                                return;
                            }
                            // Page 4: the result loops in tvvSmall with the save and reshoot
                            // buttons, and Return works again.
                            currentPosition = POSITION_FULL_PREVIEW;
                            loadingView.setVisibility(View.GONE);
                            clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.black_cc000000));
                            videoLostGroup.setVisibility(View.GONE);
                            if (fullPreviewPlayer == null) {
                                fullPreviewPlayer = new SimpleExoPlayer.Builder(getContext()).build();
                            }
                            // Orientation can be set only once the video size is known; surround
                            // results also get the progress bar, polled by
                            // previewProgressRunnable.
                            tvvSmall.setOnVideoSizeChangeListener(new TextureVideoView.OnVideoSizeChangeListener() {
                                @Override
                                public void onVideoSizeChange(float videoWidth, float videoHeight) {
                                    Rotate.adjustFullPreview(getContext(), currentRotation, startDegree, tvvSmall);
                                    if (isSurroundVideo) {
                                        previewProgressBar.setVisibility(View.VISIBLE);
                                        handler.postDelayed(previewProgressRunnable, 0);
                                    }
                                }
                            });
                            tvvSmall.setVisibility(View.VISIBLE);
                            PlayUtil.playVideoCrop(fullPreviewPlayer, tvvSmall, dataSourceFactory, Player.REPEAT_MODE_ALL, outputPath,
                                    true);
                            saveVideoGroup.setVisibility(View.VISIBLE);
                            enableReturn();
                            // finalVideo now names the mixed file, which save keeps and reshoot or
                            // Return deletes; the unmixed take is removed next.
                            finalVideo = new File(outputPath);
                            //删除合成前的视频
                            FileUtil.deleteFile(path);
                            //文件写入完成，更新media库
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(finalVideo);
                            intent.setData(uri);
                            Context applicationContext = GimbalApplication.getApplication()
                                    .getApplicationContext();
                            if (applicationContext != null) {
                                Log.d("sendBroadcast", "PhotographyFragment ACTION_MEDIA_SCANNER_SCAN_FILE,path = " + finalVideo.getPath());
                                applicationContext.sendBroadcast(intent);
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    Log.e("PhotographyFragment", "onFailure: compositeMusic failure");
                    // The unmixed take is kept (finalVideo's rule) and the screen goes back to
                    // page 2, which hides the loading view and enables Return again.
                    handler.post(() -> showPreview2());
                    finalVideo = new File(path);
                }

                @Override
                public void onProgress(float progress) {
                    Log.d("PhotographyFragment", "onProgress: " + progress);
                }
            });
        } catch (Exception e) {
            Log.e("PhotographyFragment", "EpEditor.music error!");
        }
    }

    private void disableIvShoot() {
        // Clicks stop and the shutter dims to 60% opacity as its disabled look; enableIvShoot
        // undoes both.
        ivShoot.setClickable(false);
        ivShoot.setAlpha(0.6f);
    }

    private void disableReturn() {
        // The same dimmed, unclickable state for Return, used while counting down, recording and
        // mixing.
        ivReturn.setAlpha(0.6f);
        ivReturn.setClickable(false);
    }

    private void enableIvShoot() {
        ivShoot.setClickable(true);
        ivShoot.setAlpha(1F);
    }

    private void enableReturn() {
        ivReturn.setAlpha(1F);
        ivReturn.setClickable(true);
    }

    /**
     * 结束录制
     */
    private void finishRecord(boolean recordCompleted) {
        // isShooting drops at once on the caller's thread, so pending countdown and timer ticks
        // see it, while the view work is posted to the handler's thread. The recorder is stopped
        // only if it actually started, and recordCompleted decides whether its file is deleted.
        isShooting = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startShootingTimer!=null)
                startShootingTimer.cancel();
                stopVideoTimer();
                tvCountDown.setVisibility(View.GONE);
            }
        });
        if (isTakingVideo) {
            stopRecordInternal(recordCompleted);
        }
    }

    /**
     * Ends the shooting state on screen: pauses the background music, restores the idle shutter
     * icon and re-enables Return. simplePlayer must exist here.
     */
    private void finishShooting() {
        isShooting = false;
        simplePlayer.setPlayWhenReady(false);
        ivShoot.setImageResource(R.drawable.video_camerakey);
        enableReturn();
    }

    /**
     * An existing file under the name is reused as is; only a missing one is filled from the raw
     * resource.
     */
    private File getMusic(File filesDir, String musicName, int musicResId) {
        File mfile = new File(filesDir, musicName);
        if (!mfile.exists()) {
            EditorMusicFragment.copy(mfile, cameraActivity.getResources().openRawResource(musicResId));
        }
        return mfile;
    }

    /**
     * Leaves fast transition: the flag is cleared first, then both the single-clip and the merged
     * previews are hidden and the bar is enabled again.
     */
    private void hideFastTransition() {
        isFastTransition = false;
        fastTransitionProgressBar.setVisibility(View.GONE);
        ivShoot.setVisibility(View.GONE);
        hideTransitionSimplePreview();
        hideTransitionPreview();
    }

    /**
     * Tears down page 4 and the page-1 grid and releases the result player.
     */
    private void hideFullPreview() {
        simpleGroup.setVisibility(View.GONE);
        saveVideoGroup.setVisibility(View.GONE);
        tvvSmall.setVisibility(View.GONE);
        releaseFullPreviewPlayer();
    }

    /**
     * 隐藏页面2
     */
    private void hidePreview2() {
        // Page 2 consists of the detail list and the start label; the sample player keeps its
        // state.
        rvDetailedPreview.setVisibility(View.GONE);
        tvStartShooting.setVisibility(View.GONE);
    }

    /**
     * 转场完成时使用，清除上一次的信息
     */
    private void hideTransitionPreview() {
        // fastTransitionProgressBar.enable reverses the disable done in showTransitionPreview.
        tvvFullScreen.setVisibility(View.GONE);
        ivPlayback.setVisibility(View.GONE);
        tvTransitionSave.setVisibility(View.GONE);
        fastTransitionProgressBar.enable();
    }

    /**
     * 回到拍摄状态
     */
    private void hideTransitionSimplePreview() {
        // The background turns transparent again so the camera shows; hiding previewProgressBar
        // also stops previewProgressRunnable.
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.transparent));
        transitionButtonGroup.setVisibility(View.INVISIBLE);
        tvvSmall.setVisibility(View.GONE);
        previewProgressBar.setVisibility(View.GONE);
    }

    /**
     * 页面2
     */
    private void initDetailedPreview(View root) {
        // Built once per view; later calls for the same view keep the existing list, layout
        // manager and adapters.
        if (rvDetailedPreview != null && rvDetailedPreview == root.findViewById(R.id.rv_preview_detail_portrait)) {
            return;
        }
        rvDetailedPreview = root.findViewById(R.id.rv_preview_detail_portrait);
        // Items scale and fade toward 0.6 away from the centre; rotate0 and rotate90 later set the
        // minimum scale to 0.7 or 0.6 by orientation.
        scaleLayoutManager = new ScaleLayoutManager(getContext(), DensityUtil.dp2px(root.getContext(), 0));
        scaleLayoutManager.setMinAlpha(0.6F);
        scaleLayoutManager.setMaxAlpha(1F);
        scaleLayoutManager.setMinScale(0.6F);
        // A programmatic smooth scroll records its target and, 300 ms later and only if still on
        // page 2, moves the media already in the player onto that item's surface (stayIn) instead
        // of loading a new clip.
        scaleLayoutManager.setOnSmoothScrollListener(new ViewPagerLayoutManager.OnSmoothScrollListener() {
            @Override
            public void onSmoothScroll(final int position) {
                currentDetailPos = position;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentPosition == POSITION_SECOND_PREVIEW) {
                            playDetail(position, true);
                        }
                    }
                }, 300);
            }
        });
        rvDetailedPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each item's video surface hides on every scroll state change, so no stale frame
                // shows while moving; playDetail makes the chosen one visible again.
                for (int i = 0; i < detailedPreviewList.size(); i++) {
                    View view = rvDetailedPreview.getLayoutManager().findViewByPosition(i);
                    if (view != null) {
                        ((TextureView) view.findViewById(R.id.textureView)).setVisibility(View.INVISIBLE);
                    }
                }
                // State 1 is dragging, so the sample pauses while the user drags.
                if (newState == 1) {
                    if (simplePlayer != null) {
                        simplePlayer.setPlayWhenReady(false);
                    }
                }
                // State 0 is idle: the centred item after the snap is loaded and played from its
                // raw resource.
                if (newState == 0 && currentPosition == POSITION_SECOND_PREVIEW) {
                    currentDetailPos = scaleLayoutManager.getCurrentPosition();
                    playDetail(currentDetailPos, false);
                }
                Log.d("PhotographyFragment", "onScrollStateChanged: " + newState);
            }
        });
        detailedPortraitAdapter = new DetailedPreviewAdapter(detailedPreviewList, dataSourceFactory);
        rvDetailedPreview.setAdapter(detailedPortraitAdapter);
        // Landscape items carry their own start control, since tvStartShooting is hidden at 90
        // degrees.
        detailedLandAdapter = new DetailedPreviewLandAdapter(detailedPreviewList, dataSourceFactory, new DetailedLandVlogView.StartClickListener() {
            @Override
            public void onStartClick() {
                startShooting();
            }
        });
        // The snap helper centres one item after each fling, and the scale layout's current
        // position then reports that item.
        new LinearSnapHelper().attachToRecyclerView(rvDetailedPreview);
        rvDetailedPreview.setLayoutManager(scaleLayoutManager);
    }

    private void initEvent() {
        // Dismissing the not-connected dialog also closes this whole screen.
        oneButtonDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothDialogGroup.setVisibility(View.GONE);
                cameraActivity.hidePhotographyFragment();
            }
        });
        // One-shot: the unrotated root size is taken on the first layout, the listener removes
        // itself, then the stored angle is applied and page 1 shown. rotate swaps these sizes, so
        // they must be read before the first rotation.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootWidth = root.getWidth();
                rootHeight = root.getHeight();
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rotate(cameraActivity.currentAngle);
                /**
                 * 显示初始化的preview
                 */
                showPreview1();

            }
        });
    }


    private void initSimplePreview(View view) {
        rvSimplePreview = view.findViewById(R.id.rv_preview_list_portrait);
        // Two columns, vertical orientation, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2, 1, false);
        rvSimplePreview.setLayoutManager(gridLayoutManager);
        simpleList.clear();
        simpleList.add(new VlogPreviewBean(R.string.vlog_inception, R.raw.inception, true));
        simpleList.add(new VlogPreviewBean(R.string.vlog_hitchcock, R.raw.hitchcock, true));
        simpleList.add(new VlogPreviewBean(R.string.fast_transition, R.raw.fasttransition, true));
        // The smart-follow sample is listed only above API M, as in detailedPreviewList, so grid
        // indexes equal detail indexes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            simpleList.add(new VlogPreviewBean(R.string.smart_follow, R.raw.smart_shoot, true));
        }
        simpleList.add(new VlogPreviewBean(R.string.surround_video, R.raw.surround_video, true));
        // A trailing entry with no title: onSimpleItemClick ignores it, and startSimplePlay leaves
        // its surface alone.
        simpleList.add(new VlogPreviewBean(-1, R.raw.inception, true));
        long time = System.currentTimeMillis();
        // 最多等待3秒，直到raw资源视频可读取
        while (!checkUriValid(R.raw.fasttransition) && System.currentTimeMillis() - time < 3000) ;
        SimplePreviewAdapter simplePreviewAdapter = new SimplePreviewAdapter(simpleList, dataSourceFactory);
        simplePreviewAdapter.setItemClickListener(this);
        rvSimplePreview.setAdapter(simplePreviewAdapter);
    }

    private void initVideoLostDialog() {
        DoubleButtonDialog videoLostDialog = root.findViewById(R.id.dbd_video_lost);
        // The left button only closes the dialog, and the take goes on.
        videoLostDialog.setBtnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLostGroup.setVisibility(View.GONE);
            }
        });
        videoLostDialog.setTitle(R.string.tips);
        videoLostDialog.setMessage(R.string.video_will_be_lost);
        // The right button ends the take and deletes its file through stopRecord(true).
        videoLostDialog.setBtnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecord(true);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Views are bound first, because the three setup calls at the end use them: the grid, the
        // detail list and the lost-video dialog.
        ivReturn = root.findViewById(R.id.iv_return);
        ivReturn.setOnClickListener(this);
        root.findViewById(R.id.iv_close).setOnClickListener(this);
        tvStartShooting = root.findViewById(R.id.tv_start_shooting);
        tvStartShooting.setOnClickListener(this);
        tvReshootDelete = root.findViewById(R.id.tv_reshoot_and_delete);
        tvReshootDelete.setOnClickListener(this);
        tvSaveVideo = root.findViewById(R.id.tv_save_video);
        tvSaveVideo.setOnClickListener(this);
        tvvSmall = root.findViewById(R.id.tvv_small);
        loadingView = root.findViewById(R.id.loadingView);
        clRoot = root.findViewById(R.id.cl_root);
        tvCountDown = root.findViewById(R.id.tv_count_down);
        bluetoothDialogGroup = root.findViewById(R.id.group_bluetooth_disconnected);
        oneButtonDialog = root.findViewById(R.id.dialog_bluetooth_not_connected);
        simpleGroup = root.findViewById(R.id.group_simple_preview);
        saveVideoGroup = root.findViewById(R.id.group_save_video);
        videoLostGroup = root.findViewById(R.id.group_video_lost);
        timeView = root.findViewById(R.id.timeView);
        slidePreview = root.findViewById(R.id.slide_preview);
        hitchcockSettingView = root.findViewById(R.id.hsv);
        hitchcockProgress = root.findViewById(R.id.hitchcock_progressbar);
        hitchcockProgressGroup = root.findViewById(R.id.hitchcock_progress_group);
        fastTransitionProgressBar = root.findViewById(R.id.fast_transition_progress_bar);
        fastTransitionProgressBar.setOnSceneListener(onSceneListener);
        ivShoot = root.findViewById(R.id.iv_shoot);
        mSmartFollowPreIv = root.findViewById(R.id.iv_smart_follow_pre);
        ivShoot.setOnClickListener(this);
        transitionButtonGroup = root.findViewById(R.id.group_transition_button);
        tvReshoot = root.findViewById(R.id.tv_reshoot);
        tvReshoot.setOnClickListener(this);
        tvShootNext = root.findViewById(R.id.tv_next);
        tvShootNext.setOnClickListener(this);
        previewProgressBar = root.findViewById(R.id.preview_progress_bar);
        tvvFullScreen = root.findViewById(R.id.tvv_fullscreen);
        tvTransitionSave = root.findViewById(R.id.tv_transition_save);
        ivPlayback = root.findViewById(R.id.iv_playback);
        tvvFullScreen.setOnClickListener(this);
        tvTransitionSave.setOnClickListener(this);
        ivPlayback.setOnClickListener(this);
        previewGuideline = root.findViewById(R.id.guideline);
        tvToast = root.findViewById(R.id.tv_toast);
        initSimplePreview(root);
        initDetailedPreview(root);
        initVideoLostDialog();
    }

    /**
     * Runs at the end of a count. The shutter is re-enabled with the recording icon only if it is
     * shown; modes that hide it keep their state.
     */
    private void onCountDownEnd() {
        tvCountDown.setVisibility(View.GONE);
        if (ivShoot.getVisibility() == View.VISIBLE) {
            enableIvShoot();
            ivShoot.setImageResource(R.drawable.ic_leftbar_video_release);
        }
    }

    /**
     * Shows the count from 3, locks the scene bar in fast transition and smart follow, locks the
     * shutter and Return if the shutter is shown, and plays the phone-motion hint for surround.
     */
    private void onCountDownStart() {
        tvCountDown.setVisibility(View.VISIBLE);
        tvCountDown.setText("3");
        if (isFastTransition || isSmartFollow) {
            fastTransitionProgressBar.setClickable(false);
        }
        if (ivShoot.getVisibility() == View.VISIBLE) {
            disableIvShoot();
            disableReturn();
        }
        if (canShowSlidePreview()) {
            slidePreview.startPhoneAnimation(cameraActivity.cameraView, currentRotation);
        }
    }

    /**
     * 页面2---播放指定位置的预览视频
     */
    private void playDetail(final int position, boolean stayIn) {
        // Returns when the fragment is detached, because the delayed callers can arrive late.
        if (getContext() == null)
            return;
        // Created lazily, since releaseSimplePlayer may have cleared the field.
        if (simplePlayer == null) {
            simplePlayer = new SimpleExoPlayer.Builder(getContext()).build();
        }
        // The player is paused and detached from its old surface before any early return, so no
        // item keeps drawing frames.
        simplePlayer.setPlayWhenReady(false);
        simplePlayer.clearVideoSurface();
        View view = rvDetailedPreview.getLayoutManager().findViewByPosition(position);
        // Nothing plays when the item is not laid out yet or has no video (raw id -1); the log
        // shows how many children exist.
        if (view == null || detailedPreviewList.get(position).videoRawId == -1) {
            Log.d("PhotographyFragment", "playDetail:view==null?" + rvDetailedPreview.getLayoutManager().getChildCount() + " pos=" + position);
            return;
        }
        TextureView textureView = view.findViewById(R.id.textureView);
        // stayIn keeps the current media and only moves it to this item's surface; otherwise the
        // item's raw video is loaded and played from the start, looping.
        if (stayIn) {
            simplePlayer.setVideoTextureView(textureView);
            simplePlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            PlayUtil.setVideoListener(simplePlayer, new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    TextureVideoView viewR = (TextureVideoView) textureView;
                    viewR.setWH(width, height);
                }
            });
            simplePlayer.setPlayWhenReady(true);
        } else {
            PlayUtil.playVideo(simplePlayer, textureView, dataSourceFactory, Player.REPEAT_MODE_ALL,
                    detailedPreviewList.get(position).videoRawId, true);
        }
        textureView.setVisibility(View.VISIBLE);
    }

    /**
     * Releases both players; each release nulls its field, so later null checks build new ones.
     */
    private void releaseAllPlayer() {
        releaseFullPreviewPlayer();
        releaseSimplePlayer();
    }

    private void releaseFullPreviewPlayer() {
        if (fullPreviewPlayer != null) {
            fullPreviewPlayer.release();
            fullPreviewPlayer = null;
        }
    }

    private void releaseSimplePlayer() {
        if (simplePlayer != null) {
            simplePlayer.release();
            simplePlayer = null;
        }
    }

    /**
     * Portrait layout: the start label returns on page 2, the portrait adapter rebinds the detail
     * items, and the guideline moves.
     */
    private void rotate0() {
        if (currentPosition == POSITION_SECOND_PREVIEW) {
            tvStartShooting.setVisibility(View.VISIBLE);
        }
        Rotate.rotateSimplePreview0(getContext(), rvSimplePreview);
        rvDetailedPreview.setAdapter(detailedPortraitAdapter);
        Rotate.rotateGuideline0(getContext(), previewGuideline);
        scaleLayoutManager.setMinScale(0.7F);
    }

    /**
     * Landscape layout: the start label hides, because the landscape adapter's items carry their
     * own start control.
     */
    private void rotate90() {
        if (currentPosition == POSITION_SECOND_PREVIEW) {
            tvStartShooting.setVisibility(View.GONE);
        }
        Rotate.rotateSimplePreview90(getContext(), rvSimplePreview);
        rvDetailedPreview.setAdapter(detailedLandAdapter);
        Rotate.rotateGuideline90(previewGuideline);
        scaleLayoutManager.setMinScale(0.6F);
    }

    /**
     * 快速转场单击拍摄下一个
     */
    private void shootFastTransitionNext() {
        // Ignored while the loading view shows, so a second tap during a merge cannot start
        // another merge.
        if (loadingView.getVisibility()==View.VISIBLE){
            return;
        }
        // With scenes left, the bar moves to the next segment and the screen returns to shooting;
        // once all are done, the scenes are merged and, on success, output1 plays full screen with
        // the save button.
        if (!fastTransitionProgressBar.isFinished()) {
            fastTransitionProgressBar.moveToNext(fastTransitionProgressBar.currentSelectPosition);
            hideTransitionSimplePreview();
            Rotate.adjustIvShoot(getContext(), currentRotation, ivShoot);
            ivShoot.setVisibility(View.VISIBLE);
        } else {//全部片段拍摄完成，合成快速转场文件
            loadingView.setVisibility(View.VISIBLE);
            //返回合并结果，回调
            fastTransitionProgressBar.mergeVideos(new OnEditorListener() {
                @Override
                public void onProgress(float progress) {
                    Log.d("PhotographyFragment", "onProgress: ");
                }

                @Override
                public void onSuccess() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            hideTransitionSimplePreview();
                            showTransitionPreview();
                            tvShootNext.setClickable(true);
                            // Reuses fullPreviewPlayer, which the single-scene previews created,
                            // to loop the merged file.
                            PlayUtil.playVideoCrop(fullPreviewPlayer, tvvFullScreen, dataSourceFactory,
                                    Player.REPEAT_MODE_ALL, fastTransitionProgressBar.output1, true);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // On a failed merge only the loading view closes; the scene clips and the
                    // preview stay for another try.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }

            });
        }
    }

    private void shootSmartFollowNext() {
        // When every segment is filled, the selection is cleared (-1) and the presenter builds the
        // combined preview; otherwise the still preview closes and the next segment is shot.
        if (fastTransitionProgressBar.isFinished()) {
            fastTransitionProgressBar.updateItemSelected(-1);
            mSmartShootPresenter.shootAfterPreview();
        } else {
            mSmartFollowPreIv.setVisibility(View.GONE);
            transitionButtonGroup.setVisibility(View.INVISIBLE);
            fastTransitionProgressBar.moveToNext(fastTransitionProgressBar.currentSelectPosition);
            mSmartShootPresenter.shootNext();
        }
    }

    /**
     * 页面2--->3快速转场
     */
    private void showFastTransition() {
        // Inception.reset runs first, as it does on the surround entry and on every return to page
        // 2. The shutter is then shown and enabled, and no countdown starts until it is tapped.
        Inception.reset(cameraActivity.executorService);
        commonEnter3();
        isFastTransition = true;
        Rotate.rotateTransitionProgressBar(getContext(), fastTransitionProgressBar, currentRotation);
        fastTransitionProgressBar.setVisibility(View.VISIBLE);
        fastTransitionProgressBar.setBar5Visibility(false);
        Rotate.adjustIvShoot(getContext(), currentRotation, ivShoot);
        ivShoot.setVisibility(View.VISIBLE);
        enableIvShoot();
    }

    /**
     * 页面2---希区柯克设置页面
     */
    private void showHitchcockWindow() {
        // Return is disabled while the settings panel is open and re-enabled once Start is tapped;
        // closing the panel returns to page 2.
        commonEnter3();
        isHitchcock = true;
        disableReturn();
        hitchcockSettingView.setVisibility(View.VISIBLE);
        hitchcockSettingView.initState();
        hitchcockSettingView.setOnStartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hitchcockSettingView.setVisibility(View.INVISIBLE);
                // Start sets the shooting flag before startCountDown, which does nothing without
                // it, and turns on the camera view's static Hitchcock flag along with the zoom.
                isShooting = true;
                MagicCameraView.enableHitchcock = true;
                hitchcockSettingView.startZoom();
                startCountDown();
                enableReturn();
            }
        });
        hitchcockSettingView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreview2();
            }
        });
    }

    /**
     * 显示页面1
     */
    private void showPreview1() {
        // The page is marked first. The sample player is replaced by a new one on each call, and
        // playback starts from the first clip 100 ms later, once the grid is visible.
        currentPosition = POSITION_FIRST_PREVIEW;
        if (simplePlayer != null) {
            simplePlayer.release();
        }
        simplePlayer = new SimpleExoPlayer.Builder(getContext()).build();
        startSimplePlay(0);
        simpleGroup.setVisibility(View.VISIBLE);
        ivReturn.setVisibility(View.GONE);
        hidePreview2();
        // Rebinding the grid resets the item views for the fresh playback chain.
        rvSimplePreview.getAdapter().notifyDataSetChanged();
        saveVideoGroup.setVisibility(View.GONE);
        tvvSmall.setVisibility(View.GONE);
        releaseFullPreviewPlayer();
    }

    /**
     * 显示页面2
     */
    private void showPreview2() {
        // Page 2 is where the modes are reset: page-4 views and player go, the Hitchcock, surround
        // and fast-transition music flags are cleared, object tracking is turned off, and the
        // detail list shows at currentDetailPos.
        currentPosition = POSITION_SECOND_PREVIEW;
        hideFullPreview();
        ivReturn.setVisibility(View.VISIBLE);
        isHitchcock = false;
        hitchcockSettingView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        ivShoot.setVisibility(View.GONE);
        isSurroundVideo = false;
        previewProgressBar.setVisibility(View.GONE);
        if(mVlogFragmentCallback!=null){
            mVlogFragmentCallback.closeSmartFollow();
        }
        isFastTransitionBgmPlayed=false;
        MagicCameraView.enableObjectTracking=false;
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.black_cc000000));
        // The start label shows only in portrait; landscape items carry their own.
        if (currentRotation == 0) {
            tvStartShooting.setVisibility(View.VISIBLE);
        } else {
            tvStartShooting.setVisibility(View.GONE);
        }
        rvDetailedPreview.scrollToPosition(currentDetailPos);
        rvDetailedPreview.setVisibility(View.VISIBLE);
        // One-shot: the selected sample plays once the list is laid out, but only if the fragment
        // is resumed; a call while paused leaves it silent.
        rvDetailedPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean state = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
                if (state)
                    playDetail(currentDetailPos, false);
                rvDetailedPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        enableReturn();
        Inception.reset(cameraActivity.executorService);
    }

    /**
     * Shows the saved message for 2000 ms.
     */
    private void showSaveToast() {
        tvToast.setText(R.string.already_save);
        tvToast.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvToast.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Enters smart follow without commonEnter3. The page value becomes 3 through
     * SMART_FOLLOW_MODE, and the presenter starts face tracking, which later drives
     * startTrackFace, noFoundFace and startShoot.
     */
    private void showSmartFollow() {
        isFastTransition = false;
        isSmartFollow = true;
        currentPosition = SMART_FOLLOW_MODE;
        Rotate.rotateTransitionProgressBar(cameraActivity, fastTransitionProgressBar, currentRotation);
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.transparent));
        fastTransitionProgressBar.setVisibility(View.VISIBLE);
        fastTransitionProgressBar.setBar5Visibility(true);
        hidePreview2();
        mSmartShootPresenter.startTrackFaceShoot();
    }

    private void showSmartFollowItemPreview(String filePath) {
        // A still from smart follow: shooting ends, the capture shows over a dark background, the
        // bar unlocks at full progress, and the next button reads preview once every segment is
        // filled.
        isShooting = false;
        enableReturn();
        clRoot.setBackgroundColor(mContext.getResources().getColor(R.color.black_cc000000));
        Rotate.adjustSmartShootPreIv(mContext, mSmartFollowPreIv,currentRotation);
        mSmartFollowPreIv.setVisibility(View.VISIBLE);
        fastTransitionProgressBar.setClickable(true);
        fastTransitionProgressBar.setCurrentProgress(100);
        transitionButtonGroup.setVisibility(View.VISIBLE);
        if (fastTransitionProgressBar.isFinished()) {
            tvShootNext.setText(R.string.preview);
        } else {
            tvShootNext.setText(R.string.shoot_next_pic);
        }
        DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // Glide's caches are cleared and skipped, so each call decodes the file anew, even when
        // the same path comes back after a reshoot.
        GlideCacheUtil.getInstance().clearImageAllCache(cameraActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the image is loaded through a media-store URI looked up from the file
            // name.
            Uri uri = FileUtil.getQueryMediaUri(mContext, filePath.substring(filePath.lastIndexOf("/") + 1));
            Glide.with(mContext)
                    .load(uri).apply(new RequestOptions().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .transition(DrawableTransitionOptions.withCrossFade(drawableCrossFadeFactory))
                    .into(mSmartFollowPreIv);
        } else {
            Glide.with(mContext)
                    .load(filePath).apply(new RequestOptions().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .transition(DrawableTransitionOptions.withCrossFade(drawableCrossFadeFactory))
                    .into(mSmartFollowPreIv);
        }
    }

    /**
     * 页面2--->3环绕视频
     */
    private void showSurroundVideo() {
        // Enters surround on page 3. The countdown here only readies the shutter through
        // surroundVideoReady; recording starts when the shutter is tapped.
        Inception.reset(cameraActivity.executorService);
        //如果由页面3切换到了页面2，previewBar没有及时清除，
        previewProgressBar.setVisibility(View.GONE);
        isSurroundVideo = true;
        commonEnter3();
        Rotate.adjustIvShoot(getContext(), currentRotation, ivShoot);
        ivShoot.setVisibility(View.VISIBLE);
        isShooting = true;
        startCountDown();
    }

    /**
     * 转场完成时在合成完毕的回调中调用，
     */
    private void showTransitionPreview() {
        // Shows the merged result full screen and disables the scene bar, so segments cannot be
        // opened meanwhile.
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.black_cc000000));
        Rotate.adjustFullScreen(currentRotation, startDegree, tvvFullScreen);
        tvvFullScreen.setVisibility(View.VISIBLE);
        tvTransitionSave.setVisibility(View.VISIBLE);
        fastTransitionProgressBar.disable();
    }

    private void showTransitionSceneFinish() {
        // Ends the shooting state and lets the segments be tapped again.
        finishShooting();
        fastTransitionProgressBar.setClickable(true);
    }

    /**
     * 快速转场拍摄过程的单片段预览，包括视频回放，重拍，拍摄下一个
     */
    private void showTransitionSimplePreview(String path) {
        // The shooting state ends first. The clip at path then loops in tvvSmall, with the
        // progress bar polled from 200 ms on, and the next button reads preview once every scene
        // is recorded.
        showTransitionSceneFinish();
        ivShoot.setVisibility(View.GONE);
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.black_cc000000));
        tvvSmall.setVisibility(View.VISIBLE);
        Rotate.adjustFullPreview(getContext(), currentRotation, startDegree, tvvSmall);
        if (fullPreviewPlayer == null) {
            fullPreviewPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        }
        if (fastTransitionProgressBar.isFinished()) {
            tvShootNext.setText(R.string.preview);
        } else {
            tvShootNext.setText(R.string.shoot_next);
        }
        previewProgressBar.setVisibility(View.VISIBLE);
        transitionButtonGroup.setVisibility(View.VISIBLE);
        PlayUtil.playVideoCrop(fullPreviewPlayer, tvvSmall, dataSourceFactory, Player.REPEAT_MODE_ALL, path, true);
        handler.postDelayed(previewProgressRunnable, 200);
    }

    private void showTransitionStart() {
        isShooting = true;
        fastTransitionProgressBar.setClickable(false);
        // The music is loaded once per fast-transition session and only resumed after that;
        // showPreview2 resets the flag. simplePlayer was stopped, not released, by commonEnter3,
        // so it is reused here.
        if(isFastTransitionBgmPlayed){
            simplePlayer.setPlayWhenReady(true);
        }else {
            PlayUtil.playAudio(simplePlayer, dataSourceFactory, Player.REPEAT_MODE_ALL, R.raw.fasttransition_music, true);
            isFastTransitionBgmPlayed = true;
        }
    }

    private void startCountDown() {
        startCountDown(new ShootCountDownCallback() {
            @Override
            public void atCountDown(long time) {
                // At second 2 the recorder is prepared ahead of the start.
                if (time == 2) {
                    beforeTakeVideo();
                }
            }

            @Override
            public void onCountDownFinish() {
                // Non-surround modes start recording only if shooting was not called off during
                // the count; surround just readies the shutter.
                if (!isSurroundVideo) {
                    if (isShooting) {
                        takeVideo();
                        onCountDownEnd();
                    }
                    return;
                }
                surroundVideoReady();
            }
        });
    }

    /**
     * 倒计时框
     */
    private void startCountDown(ShootCountDownCallback callBack) {
        // Does nothing unless isShooting is already set; the timer is built and started on the
        // handler's thread.
        if (isShooting) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCountDownStart();
                    // 4000 ms in 1000 ms steps. Above API M the ticks show 3, 2, 1, 0, and second
                    // 0 finishes and cancels the count, so onFinish does not repeat it.
                    startShootingTimer = new CountDownTimer(4 * 1000, 1000) {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTick(long millisUntilFinished) {
                            /* 拍摄已结束(isShooting=false)时停止倒计时 */
                            if (!isShooting) {
                                tvCountDown.setVisibility(View.GONE);
                                cancel();
                                return;
                            }
                            // Whole seconds left, rounded down: 3999 ms shows 3.
                            long second = millisUntilFinished / 1000;
                            tvCountDown.setText(second + "");
                            // Up to API M the tick for second 1 is treated as the last: the finish
                            // is fired 1 s later through handler, and the callback gets second -
                            // 1, so the displayed 3, 2, 1 report 2, 1, 0 and preparation starts at
                            // the first tick.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                if (second == 1) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.onCountDownFinish();
                                            cancel();
                                        }
                                    }, 1000);
                                }
                                callBack.atCountDown(second - 1);
                            } else {
                                callBack.atCountDown(second);
                                if (second == 0) {
                                    callBack.onCountDownFinish();
                                    cancel();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // onCountDownEnd and cancel run on every API level; the callback's
                            // finish runs here only above M, since the other branch fires it from
                            // a tick.
                            onCountDownEnd();
                            cancel();
                            // Reached only when no tick came below 1 s (a timer on time to the
                            // millisecond): the count ends here then.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                callBack.onCountDownFinish();
                            }
                        }

                    };
                    startShootingTimer.start();
                }
            });
        }
    }

    private void startFastTransition() {
        // Starts from the shutter only when it is shown and enabled; when a clip preview is up
        // instead, the press acts as a tap on the next button.
        if (ivShoot.getVisibility() == View.VISIBLE) {
            if (ivShoot.isClickable()) {
                showTransitionStart();
                startCountDown();
            }
        } else if (tvShootNext.getVisibility() == View.VISIBLE) {
            tvShootNext.performClick();
        }
    }

    /**
     * 页面2--->3盗梦空间，到达起始点后开始倒计时
     */
    private void startInception() {
        // Work mode 1 is set first; the countdown then waits until Inception reports through its
        // callback that the start point is reached.
        HeartBeatConnection.getInstance().setCurAppWorkMode(1);
        commonEnter3();
        isInception = true;
        isShooting = true;
        Inception.start(cameraActivity.executorService, new Inception.CallBack() {
            @Override
            public void onStartPoint(CommProtocolCmd.RotatePointAck ack) {
                startCountDown();
            }
        });
    }

    /**
     * 延迟100ms开始页面1的预览播放
     */
    private void startSimplePlay(final int index) {
        // The 100 ms delay lets the grid lay out first; the player found in the field at run time
        // is used.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSimplePlay(simplePlayer, index);
            }
        }, 100);
    }

    /**
     * 页面1按顺序播放预览视频
     */
    private void startSimplePlay(final SimpleExoPlayer simlpePlayer, final int index) {
        // The first READY of each clip must restore the saved position, so the flag resets on
        // every start.
        simpleVideoFirstReady = true;
        /*先修改状态位，保证跟rotate或者recyclerview操作的互动一致性*/
        currentSimpleVideoIndex = index;
        if (simlpePlayer == null) return;
        simlpePlayer.stop();

        View view = rvSimplePreview.getLayoutManager().findViewByPosition(index);
        // The item is not laid out yet, so playback retries in 100 ms from clip 0.
        if (view == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSimplePlay(simlpePlayer, 0);
                }
            }, 100);
            return;
        }
        SimpleVlogView svv = view.findViewById(R.id.svv);
        /*遮罩可见的条目不播放，从头开始*/
        if (svv.isMaskVisible) {
            startSimplePlay(simlpePlayer, 0);
            return;
        }
        final TextureView textureView = svv.findViewById(R.id.textureView);
        // Other surfaces hide so only the playing item shows video; the last, placeholder item is
        // left out of the loop.
        for (int i = 0; i < simpleList.size() - 1; i++) {
            if (i != index) {
                View view2 = rvSimplePreview.getLayoutManager().findViewByPosition(i);
                if (view2 == null) continue;
                ((TextureView) view2.findViewById(R.id.textureView)).setVisibility(View.INVISIBLE);
            }
        }
        textureView.setVisibility(View.VISIBLE);
        simlpePlayer.setVideoTextureView(textureView);
        PlayUtil.setVideoListener(simlpePlayer, new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                TextureVideoView viewR = (TextureVideoView) textureView;
                viewR.setWH(width, height);
            }
        });
        // The previous clip's listener is removed first, so only one chain of STATE_ENDED handlers
        // advances the index.
        simlpePlayer.removeListener(simpleListener);
        simpleListener = new Player.EventListener() {

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // A clip ended: the saved position is cleared so the next clip starts at 0, and
                // the chain moves on to index + 1.
                if (playbackState == Player.STATE_ENDED) {
                    simplePosBeforeRotate = 0;
                    startSimplePlay(simlpePlayer, index + 1);
                } else if (playbackState == Player.STATE_READY) {
                    // On the first READY the clip jumps to the position rotate() saved; with 0
                    // saved, it plays from the start.
                    if (simpleVideoFirstReady) {
                        // 第一次就绪时恢复旋转前的播放进度
                        simlpePlayer.seekTo(simplePosBeforeRotate);
                        simpleVideoFirstReady = false;
                    }
                }
            }

            @Override
            public void onSeekProcessed() {
            }

        };
        simlpePlayer.addListener(simpleListener);
        Uri uri = RawResourceDataSource.buildRawResourceUri(simpleList.get(index).videoRawId);
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        simlpePlayer.prepare(mediaSource);
        simlpePlayer.setPlayWhenReady(true);
        // No repeat, so each clip reaches STATE_ENDED and hands on to the next.
        simlpePlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
    }

    /**
     * Stops the recorder that ran, either the Hitchcock recorder or VideoManager. With
     * recordCompleted true its file is deleted; the exposure/focus lock from takeVideo is then
     * released.
     */
    private void stopRecordInternal(boolean recordCompleted) {
        if (isHitchcock) {
            cameraActivity.separationAPI.stopRecord();
        } else {
            VideoManager.getInstance().stopRecording(!CameraActivity.vlogMode);
        }
        if (recordCompleted) {
            // The file of the recorder that ran (as compositeMusic reads it).
            String path = isHitchcock ? TextureMovieEncoder.path : VideoManager.getInstance().path;
            FileUtil.deleteFile(path);
        }
        isTakingVideo = false;
        cameraActivity.separationAPI.cancelLock();
    }

    /**
     * End of the surround countdown: the shooting flag is cleared and the shutter and Return are
     * enabled, so the next shutter tap records without another count.
     */
    private void surroundVideoReady() {
        Log.d("PhotographyFragment", "surroundVideoReady: ");
        isShooting = false;
        tvCountDown.setVisibility(View.GONE);
        if (ivShoot.getVisibility() == View.VISIBLE) {
            enableIvShoot();
        }
        enableReturn();
    }

    private void takeVideo() {
        /**
         * 希区柯克、快速转场使用第二档视频分辨率，以下机型及其它模式使用最高分辨率
         */
        Size videoSize;
        // Hitchcock and fast transition record at the camera's second video size, except on the
        // listed models; those models and every other mode use the largest size.
        if ((isHitchcock || isFastTransition)
                && !(Build.MODEL.equalsIgnoreCase("RTE-AL00") || Build.MODEL.equalsIgnoreCase("TFY-AN40")
                || Build.MODEL.equalsIgnoreCase("ABR-AL60") || Build.MODEL.equalsIgnoreCase("NAM-AL00")
                || Build.MODEL.equalsIgnoreCase("NTN-AN20") || Build.MODEL.equalsIgnoreCase("NTH-AN00")
                || Build.MODEL.equalsIgnoreCase("OCE-AN50") || Build.MODEL.equalsIgnoreCase("FNE-AN00")
                || Build.MODEL.equalsIgnoreCase("Mi 11 Lite") || Build.MODEL.equalsIgnoreCase("HEBE-BD00")
                || Build.MODEL.equalsIgnoreCase("LGE-AN00"))) {
            videoSize = CameraEngine.getSecondVideoSize();
        } else {
            videoSize = CameraEngine.getMaxVideoSize();
        }
        Log.d("takeVideo", "w = " + videoSize.getWidth() + " h = " + videoSize.getHeight());
        // Recorder rotation from camera facing and phone orientation: front is 270 in portrait and
        // 0 in landscape, back is 90 and 0, and one listed model's back camera is 270 and 180.
        if (cameraActivity.isFront()) {
            startDegree = currentRotation == 0 ? 270 : 0;
        } else {
            if (Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                startDegree = currentRotation == 0 ? 270 : 180;
            } else {
                startDegree = currentRotation == 0 ? 90 : 0;
            }
        }
        // Exposure and focus are locked before recording; stopRecordInternal and stopVideoTimer
        // release the lock.
        cameraActivity.separationAPI.setAEAFLock();
        cameraActivity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Set on the worker before the recorder starts, so any stop request from then on
                // also stops the recorder.
                isTakingVideo = true;
                if (isHitchcock) {
                    cameraActivity.separationAPI.startRecordSaveInternal(videoSize.getWidth(), videoSize.getHeight(),
                            currentRotation, 3, 0F, startDegree);
                } else {
                    if (isFastTransition) {
                        fastTransitionProgressBar.startScene(cameraActivity.executorService, videoSize.getWidth(), videoSize.getHeight(),
                                startDegree);
                    } else {
                        VideoManager.getInstance().start(videoSize.getWidth(), videoSize.getHeight(),
                                startDegree, false);
                        if (isSurroundVideo) {
                            RoundVideo.start(cameraActivity.executorService);
                        }
                    }
                }
                // Fast-transition scenes are timed by the bar; other modes start the timer 200 ms
                // later on the main thread, and only if the take was not already stopped.
                if (!isFastTransition) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShooting || isTakingVideo) {
                                startVideoTimer();
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * 不经倒计时直接拍摄
     */
    private void takeVideoWithoutCount() {
        // Surround start: the flag is set first, then onCountDownEnd enables the shutter for
        // stopping and Return is locked before recording.
        isShooting = true;
        onCountDownEnd();
        disableReturn();
        takeVideo();
    }


    private void startSmartFollowShoot() {
        // Photo countdown in smart follow: face tracking stops and the fragment may rotate during
        // the count. Each non-zero report flashes the light, and the finish takes the picture if
        // smart follow is still on.
        isShooting=true;
        tvToast.setVisibility(View.GONE);
        mVlogFragmentCallback.stopFaceTrack();
        disableReturn();
        mVlogFragmentCallback.setIsAllowRotateFragment(true);
        startCountDown(new ShootCountDownCallback() {

            @Override
            public void atCountDown(long time) {
                if(time!=0) {
                    mSmartShootPresenter.startFlashLight();
                }
            }

            @Override
            public void onCountDownFinish() {
                if(isSmartFollow) {
                    mVlogFragmentCallback.takePicture();
                    onCountDownEnd();
                }
            }
        });
    }
    @Override
    public void availableFaceTrack(final ObjectTracking.TrackingRect rect) {
        // The hint hides on the UI thread, while the rectangle goes straight on to the callback.
        cameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvToast.setVisibility(View.GONE);
            }
        });
        mVlogFragmentCallback.availableTrackFace(rect);
    }

    /**
     * 蓝牙连接断开时显示提示，智能跟随时关闭智能跟随
     */
    public void bluetoothDisconnect() {
        // Shows the disconnect dialog on any page; in smart follow the mode is also stopped,
        // countdown included.
        bluetoothDialogGroup.setVisibility(View.VISIBLE);
        if (isSmartFollow) {
            if(startShootingTimer!=null){
                startShootingTimer.cancel();
            }
            closeSmartFollow();
        }
    }

    public boolean canShoot() {
        // Allowed on page 2, or in fast transition or surround, when not shooting, not on page 4
        // and not loading. E.g. page 2 idle gives true, surround after its count gives true, and
        // page 4 gives false.
        return (currentPosition == POSITION_SECOND_PREVIEW ||
                isFastTransition || isSurroundVideo) && !isShooting
                && currentPosition != POSITION_FULL_PREVIEW && loadingView.getVisibility() != View.VISIBLE;
    }

    public boolean canStopShooting() {
        // Only on page 3. Fast transition and surround look at isTakingVideo, since both clear
        // isShooting while not recording; other modes look at isShooting. E.g. surround while
        // recording gives true, surround waiting after its count gives false.
        return currentPosition == POSITION_THIRD &&
                (isFastTransition ? isTakingVideo : (isSurroundVideo ? isTakingVideo : isShooting));
    }

    @Override
    public void compositionFailed() {
        // On the UI thread, a failed build closes smart follow, its preview and the loading view.
        cameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeSmartFollow();
                mSmartFollowPreIv.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 在vlog录制过程中，设备休眠，则停止拍摄
     */
    public void deviceEnterSleep() {
        // Stops and deletes the running take.
        stopRecord(true);
    }


    /**
     * 释放播放器并隐藏当前fragment
     */
    public void exit() {
        // The players are released before the activity hides this fragment.
        releaseAllPlayer();
        cameraActivity.hidePhotographyFragment();
    }

    public void handleDeviceShootPressPush() {
        // In smart follow the device button never starts a shot: it is ignored while a count or
        // capture runs and otherwise closes smart follow. Elsewhere it starts when canShoot holds
        // and stops when canStopShooting holds.
        if (isSmartFollow) {
            if (isShooting) {
                return;
            }
            closeSmartFollow();
            return;
        }
        if (canShoot()) {
            startShooting();
        } else if (canStopShooting()) {
            stopRecord(true);
        }
    }

    @Override
    public void makeVideoCompleted() {
        // Video built: on the UI thread smart follow closes and the saved message shows; the GL
        // preview here is the one startPreviewAfterShoot created.
        cameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                closeSmartFollow();
                tvTransitionSave.setVisibility(View.GONE);
                mGlSurfaceViewPre.setVisibility(View.GONE);
                tvToast.setText(R.string.already_save);
                showSaveToast();
            }
        });
    }

    @Override
    public void noFoundFace() {
        // Only while waiting, not during a count: the wait hint shows and the callback is told the
        // face is gone.
        if(isSmartFollow&&!isShooting) {
            cameraActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvToast.setText(R.string.wait_face);
                    tvToast.setVisibility(View.VISIBLE);
                    mVlogFragmentCallback.smartShootFaceLost();
                }
            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Setup that must exist before onCreateView: activity, data source, handler and the page-2
        // list.
        cameraActivity = (CameraActivity) getActivity();
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "gimbalpro"));
        handler = new Handler();
        detailedPreviewList.clear();
        detailedPreviewList.add(new VlogPreviewBean(R.string.vlog_inception, R.string.vlog_inception_hint, R.raw.inception, true));
        detailedPreviewList.add(new VlogPreviewBean(R.string.vlog_hitchcock, R.string.vlog_hitchcock_hint, R.raw.hitchcock, true));
        detailedPreviewList.add(new VlogPreviewBean(R.string.fast_transition, R.string.fast_transition_hint, R.raw.fasttransition, true));
        // Smart follow is listed only above API M, which moves surround from 4 to 3 below that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            detailedPreviewList.add(new VlogPreviewBean(R.string.smart_follow, R.string.vlog_smart_follow_hint, R.raw.smart_shoot, true));
        }
        detailedPreviewList.add(new VlogPreviewBean(R.string.surround_video, R.string.surround_video_hint, R.raw.surround_video, true));
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the loading view shows.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
                exit();
                break;
            case R.id.iv_playback:
                // Smart follow plays through the presenter; in both branches the icon shows play
                // when playback was running before the tap and pause otherwise.
                if (isSmartFollow) {
                    if (mSmartShootPresenter.isPlayingVideo()) {
                        ivPlayback.setImageResource(R.drawable.review_video_play);
                    } else {
                        ivPlayback.setImageResource(R.drawable.review_video_pause);
                    }
                    mSmartShootPresenter.changePlayState();
                    ivPlayback.setVisibility(View.GONE);
                } else {
                    if (fullPreviewPlayer.isPlaying()) {
                        ivPlayback.setImageResource(R.drawable.review_video_play);
                        fullPreviewPlayer.setPlayWhenReady(false);
                    } else {
                        ivPlayback.setImageResource(R.drawable.review_video_pause);
                        fullPreviewPlayer.setPlayWhenReady(true);
                    }
                }
                break;
            case R.id.iv_return:
                back();
                break;
            case R.id.tvv_fullscreen:
                // A tap on the merged video shows the play control for 2000 ms; any earlier
                // pending hide is dropped first.
                if (ivPlayback.getVisibility() != View.VISIBLE) {
                    handler.removeCallbacks(hidePlaybackRunnable);
                    ivPlayback.setVisibility(View.VISIBLE);
                    handler.postDelayed(hidePlaybackRunnable, 2000);
                }
                break;
            case R.id.iv_shoot:
                // Shutter: when not recording, surround starts at once and other modes count down;
                // while recording, a tap stops and deletes the take.
                if (!isTakingVideo) {
                    if (isSurroundVideo) {
                        takeVideoWithoutCount();
                    } else {
                        isShooting = true;
                        startCountDown();
                    }
                } else {
                    stopRecord(true);
                }
                break;
            case R.id.tv_save_video:
                // The mixed file stays; page 2 and the saved message show.
                showPreview2();
                showSaveToast();
                break;
            case R.id.tv_start_shooting:
                startShooting();
                break;
            case R.id.tv_reshoot:
                // Reshoot clears the current segment's path; then smart follow reshoots that
                // segment through the presenter, while other modes return to the shutter.
                fastTransitionProgressBar.resetCurrentPath();
                if (isSmartFollow) {
                    clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.transparent));
                    closeSmartFollowImgPre();
                    fastTransitionProgressBar.setVisibility(View.VISIBLE);
                    mSmartShootPresenter.reShoot(fastTransitionProgressBar.currentSelectPosition);
                } else {
                    hideTransitionSimplePreview();
                    Rotate.adjustIvShoot(getContext(), currentRotation, ivShoot);
                    ivShoot.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_next:
                if (isFastTransition) {
                    shootFastTransitionNext();
                } else if (isSmartFollow) {
                    shootSmartFollowNext();
                }
                break;
            case R.id.tv_reshoot_and_delete:
                // The result is discarded here, as in back() on page 4.
                if (finalVideo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtil.deleteMedia(mContext, finalVideo.getName());
                    } else {
                        finalVideo.delete();
                    }
                }
                showPreview2();
                break;
            case R.id.tv_transition_save:
                // Smart follow saves through the presenter, whose makeVideoCompleted ends the
                // mode. Fast transition deletes the scene clips, keeps the merge, leaves the mode
                // before rotate so the held orientation applies, and returns to page 2.
                if (isSmartFollow) {
                    mSmartShootPresenter.saveVideo();
                } else {
                    fastTransitionProgressBar.deleteTempVideos();
                    hideFastTransition();
                    rotate(cameraActivity.currentAngle);
                    showSaveToast();
                    showPreview2();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound first, then the listeners whose first layout shows page 1.
        root = inflater.inflate(R.layout.fragment_photography, container, false);
        initView();
        initEvent();
        return root;
    }

    @Override
    public void onDestroy() {
        // Players and presenter are released with the fragment, not with its view.
        super.onDestroy();
        releaseAllPlayer();
        mSmartShootPresenter.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends smart follow and object tracking; past page 2, the take is
        // stopped and deleted and the fast-transition views are cleared.
        if(isSmartFollow){
            closeSmartFollow();
        }
        MagicCameraView.enableObjectTracking=false;
        if (currentPosition > POSITION_SECOND_PREVIEW) {
            /* 当生命周期被退出或者切换到其他模式时，结束录制 */
            stopRecord(true);
            if (!isSurroundVideo && isFastTransition) {
                hideFastTransition();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes whichever player onStop paused.
        if (currentPlayer != null) {
            currentPlayer.setPlayWhenReady(true);
        }
        // A take that stopRecord ended mid-recording clears the shooting flags and returns to page
        // 2; compositeMusic clears this flag for takes that go on to the mix.
        if (isTakingVideoWhenStop) {
            isTakingVideo = false;
            isShooting = false;
            isTakingVideoWhenStop = false;
            showPreview2();
        }

    }

    @Override
    public void onSimpleItemClick(int currentDetailPos) {
        // The last grid entry is the placeholder; other indexes match detailedPreviewList and
        // become the page-2 selection.
        if (currentDetailPos >= simpleList.size() - 1) {
            /*悬浮按钮背景view*/
            return;
        }
        this.currentDetailPos = currentDetailPos;
        showPreview2();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The page-1/2 player takes priority; only one player is remembered.
        if (simplePlayer != null) {
            currentPlayer = simplePlayer;
            simplePlayer.setPlayWhenReady(false);
        } else if (fullPreviewPlayer != null) {
            currentPlayer = fullPreviewPlayer;
            fullPreviewPlayer.setPlayWhenReady(false);
        } else {
            currentPlayer = null;
        }
    }

    @Override
    public void previewAfterShoot(String path, int index) {
        // A smart-follow capture is ready: rotation is held, the segment stores its path and is
        // selected, then the still is shown.
        mVlogFragmentCallback.setIsAllowRotateFragment(false);
        fastTransitionProgressBar.setPath(path, index);
        fastTransitionProgressBar.updateItemSelected(index);
        //显示单个preview的预览
        showSmartFollowItemPreview(path);
    }

    @Override
    public void renderPlayCompleted() {
        cameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Playback ended, so the icon returns to play.
                ivPlayback.setImageResource(R.drawable.review_video_play);
            }
        });
    }

    public void rotate(int orientation) {
        // Skipped during fast transition; backFastTransition and the save path reapply the current
        // angle after clearing the flag.
        if(isFastTransition){
            /*
             * 快速转场过程中不处理旋转
             */
            return;
        }
        // The visible detail selection is saved, so it survives the adapter swap.
        if (scaleLayoutManager != null && rvDetailedPreview.getVisibility() == View.VISIBLE) {
            currentDetailPos = scaleLayoutManager.getCurrentPosition();
        }
        if (simplePlayer != null) {
            // On pages 1 and 2 the sample position is saved; the first READY in startSimplePlay
            // seeks back to it.
            if (currentPosition == POSITION_FIRST_PREVIEW || currentPosition == POSITION_SECOND_PREVIEW) {
                simplePosBeforeRotate = simplePlayer.getContentPosition();
                simplePlayer.setPlayWhenReady(false);
            }
        }
        // Only above API M are the root rotated and resized and currentRotation updated; older
        // versions keep the layout and only adjust the rest.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            this.currentRotation = orientation;
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            // At 90 the root turns and its width and height swap, e.g. a 1080 × 2160 root is laid
            // out as 2160 × 1080 before turning; any other value takes the portrait path.
            if (orientation == 90) {
                root.setRotation(orientation);
                layoutParams.width = rootHeight;
                layoutParams.height = rootWidth;
                root.setLayoutParams(layoutParams);
                rotate90();
            } else {
                root.setRotation(orientation);
                layoutParams.width = rootWidth;
                layoutParams.height = rootHeight;
                root.setLayoutParams(layoutParams);
                rotate0();
            }
            if (isSurroundVideo){
                Rotate.adjustTimeView(getContext(), this.currentRotation, isSurroundVideo, slidePreview);
            }
        }
        // Page 1 restarts the current clip on the new layout.
        if (currentPosition == POSITION_FIRST_PREVIEW) {
            startSimplePlay(currentSimpleVideoIndex);
        }
        if (currentPosition == POSITION_SECOND_PREVIEW) {
            // Page 2 scrolls back to the saved item after 300 ms, and the smooth-scroll listener
            // plays it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rvDetailedPreview.smoothScrollToPosition(currentDetailPos);
                }
            }, 300);
        }
        Rotate.adjustTimeView(getContext(), this.currentRotation, isSurroundVideo, timeView);
        if (fastTransitionProgressBar.getVisibility() == View.VISIBLE) {
            Rotate.rotateTransitionProgressBar(getContext(), fastTransitionProgressBar, this.currentRotation);
        }
        if (ivShoot.getVisibility() == View.VISIBLE) {
            Rotate.adjustIvShoot(getContext(), this.currentRotation, ivShoot);
        }
        Rotate.adjustFullPreview(getContext(), currentRotation, startDegree, tvvSmall);
        if (tvvFullScreen.getVisibility() == View.VISIBLE) {
            Rotate.adjustFullScreen(currentRotation, startDegree, tvvFullScreen);
        }
        if(mGlSurfaceViewPre != null) {
            // The GL preview shifts by a fixed offset in landscape.
            mGlSurfaceViewPre.setTranslationX(currentRotation==90?-50:0);
        }
        mSmartShootPresenter.orientationChanged(currentRotation);
    }

    public void setPhotographyFrgCallback(VlogFragmentCallback callback) {
        // Must be set before smart follow is used.
        this.mVlogFragmentCallback = callback;
    }
    @Override
    public void shootNext() {
        // The camera shows again for the next capture.
        clRoot.setBackgroundColor(cameraActivity.getResources().getColor(R.color.transparent));
    }
    /*智能跟随抓拍完成后显示当前条目的预览*/
    public void smartPicPreview(String path) {
        // Acts only in smart follow; the presenter answers through previewAfterShoot for the
        // selected segment.
        if(isSmartFollow) {
            mSmartShootPresenter.previewAfterShoot(fastTransitionProgressBar.currentSelectPosition, path);
        }
    }

    @Override
    public void startEncoderVideo() {
        // The loading view covers the building of the video.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startPreviewAfterShoot(final TransitionVideoRender transitionVideoRender) {
        Log.i("PhotographyFragment", "startPreviewAfterShoot");
        // The GL view and renderer are set up once; later calls reuse them with the first renderer
        // given.
        closeSmartFollowImgPre();
        fastTransitionProgressBar.setClickable(false);
        if(mGlSurfaceViewPre==null) {
            mGlSurfaceViewPre = clRoot.findViewById(R.id.gl_surface_pre);
            mGlSurfaceViewPre.setEGLContextClientVersion(2);
            mGlSurfaceViewPre.setRenderer(transitionVideoRender);
        }
        mGlSurfaceViewPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivPlayback.setVisibility(View.VISIBLE);
            }
        });
        mGlSurfaceViewPre.setVisibility(View.VISIBLE);
        tvTransitionSave.setVisibility(View.VISIBLE);
        ivReturn.setVisibility(View.VISIBLE);
    }

    @Override
    public void startShoot() {
        // Moves to the UI thread to start the capture countdown.
        cameraActivity.runOnUiThread(()->startSmartFollowShoot());
    }

    /**
     * 点击start按钮，启动拍摄
     */
    public void startShooting() {
        // On page 3, shooting resumes in the current mode; from page 2, the selected item chooses
        // the mode after the sample pauses.
        if (isFastTransition) {
            startFastTransition();
        } else if (isSurroundVideo) {
            takeVideoWithoutCount();
        } else {
            if (simplePlayer != null) {
                simplePlayer.setPlayWhenReady(false);
            }
            int currentPos = scaleLayoutManager != null ? scaleLayoutManager.getCurrentPosition() : 0/*页面可能还没初始化完毕，没有scaleLayoutManager*/;
            switch (currentPos) {
                case INCEPTION:
                    startInception();
                    break;
                case HITCHCOCK:
                    showHitchcockWindow();
                    break;
                case FAST_TRANSITION:
                    showFastTransition();
                    break;
                case SMART_FOLLOW_MODE:
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        showSmartFollow();
                        break;
                    }
                    // 不支持智能跟随时，该位置为环绕视频
                case SURROUND_VIDEO:
                    showSurroundVideo();
                    break;
            }
        }
    }

    @Override
    public void startTrackFace() {
        // Face tracking starts with the wait hint up, until availableFaceTrack hides it.
        noFoundFace();
        mVlogFragmentCallback.openSmartFollow();
    }

    public void startVideoTimer() {
        // 13 s for most modes; Hitchcock gets its set duration plus one second, e.g. a duration of
        // 10 gives 11000.
        time = 13 * 1000;
        if (isHitchcock) {
            time = (hitchcockSettingView.duration + 1) * 1000;
            hitchcockProgressGroup.setVisibility(View.VISIBLE);
        }
        // Background music for the mode plays on the page-1/2 player; stopVideoTimer stops it
        // again.
        PlayUtil.playAudio(simplePlayer, dataSourceFactory, Player.REPEAT_MODE_ALL, isHitchcock ? R.raw.hitchcock_15 : (isSurroundVideo ? R.raw.surround_music : R.raw.inception_music), true);
        timeView.setVisibility(View.VISIBLE);
        videoTimer.start();
    }

    /**
     * 在3页面录制过程中的统一停止拍摄方法
     *
     * @param recordCompleted 是否删除视频
     */
    public void stopRecord(boolean recordCompleted) {
        // A fast-transition scene in progress is dropped and the screen stays on page 3; other
        // stops fall through and end the whole take.
        if (isTakingVideo) {
            isTakingVideoWhenStop = true;
            if (isFastTransition) {
                fastTransitionProgressBar.resetCurrent();
                showTransitionSceneFinish();
                stopRecordInternal(recordCompleted);
                return;
            }
        }
        // Surround readies the next round and deletes its file when asked; inception resets.
        if (!isHitchcock) {
            if (isSurroundVideo) {
                RoundVideo.prepare(cameraActivity.executorService);
                if (recordCompleted) {
                    FileUtil.deleteFile(VideoManager.getInstance().path);
                }
            } else {
                Inception.reset(cameraActivity.executorService);
            }
        }

        finishRecord(recordCompleted);
        // Surround stays on page 3, ready for another take; other modes return to page 2 unless
        // the mix has already begun.
        if (isSurroundVideo) {
            finishShooting();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 正在合成时不切换到页面2
                     */
                    if (currentPosition != POSITION_COMPOSITING) {
                        showPreview2();
                    }
                }
            });
        }
        // The lost-video dialog is closed either way.
        videoLostGroup.setVisibility(View.GONE);
    }

    public void stopVideoTimer() {
        // Undoes what startVideoTimer and takeVideo set: zoom and its progress, the lock, the time
        // display, the timer and the music.
        if (isHitchcock) {
            hitchcockSettingView.resetZoom();
            hitchcockProgressGroup.setVisibility(View.GONE);
        }
        cameraActivity.separationAPI.cancelLock();
        timeView.setVisibility(View.INVISIBLE);
        videoTimer.cancel();
        if (simplePlayer != null) {
            simplePlayer.stop();
        }
    }
}
