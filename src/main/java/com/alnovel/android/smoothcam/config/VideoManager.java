/*
 * Records camera video with MediaRecorder, using the camera handed out by CameraEngine. start
 * stores the size and rotation (3840x2160 if either size is zero) and calls startRecording.
 * startRecording unlocks the camera and configures the recorder with either a profile matched to
 * the resolution or a high-speed slow-motion setup, then prepares and starts it. stopRecording and
 * the failure paths go through releaseMediaRecorder, which stops and frees the recorder and can
 * tell the media scanner about the output file.
 */
package com.alnovel.android.smoothcam.config;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.alnovel.android.smoothcam.GimbalApplication;
import com.alnovel.android.smoothcam.protocol.Bangjudge;
import com.ixnono.magicfilter.camera.CameraEngine;

import java.io.File;
import java.io.IOException;

public class VideoManager {
    private static final String TAG = "VideoManager";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private static VideoManager mVideoManager = null;
    // image size
    private int width;
    private int height;
    // camera rotate angle
    private int degree;

    /**
     * Output file of the current or last recording; it is set while configuring and used by the
     * media scan in releaseMediaRecorder.
     */
    public String path;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;

    /**
     * Set by start and cleared by stopRecording.
     */
    private boolean recording;
    private boolean started;

    public static volatile boolean muteMic = false;   //静音录制标志

    public static VideoManager getInstance() {
        if (mVideoManager == null) {
            mVideoManager = new VideoManager();
        }
        return mVideoManager;
    }

    /**
     * Picks the highest quality tier at or below the requested height that the device supports,
     * falling back down to 480p. It then overwrites the frame size with the requested width and
     * height, so only format, codec, bitrate and frame rate come from the profile. Example: height
     * 1440 selects the 1080p tier, or 720p if 1080p is absent. The 480p fallback is used without a
     * hasProfile check.
     */
    private CamcorderProfile getCamcorderProfile() {
        CamcorderProfile cProfile;
        //利用特定质量获取相应camcorderprofile 优先级 4k > 1080p > hd > sd
        //这里的质量与camera1 api中的分辨率自适应具有一定对应关系
        //至于4k profile 是source profile ，有一定风险，这里添加判定代码
        if(this.height>=2160){
            //4k profile
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_2160P))
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_2160P);
            else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)){
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }
            else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)){
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else{
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }
        }else if(this.height>=1080){
            //1080p profile
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)){
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else{
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }
        }else if(this.height>=720){
            //720p profile
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            else{
                cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }
        }else{
            //480p profile
            cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }
        cProfile.videoFrameHeight = this.height;
        cProfile.videoFrameWidth = this.width;
        return cProfile;
    }

    private void normalMediaRecorder(){
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        CamcorderProfile cProfile = getCamcorderProfile();
        // With the mic on, setProfile applies the video and audio settings in one call; the muted
        // branch sets only video parameters because no audio source is set.
        if (!muteMic) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setProfile(cProfile);
        } else { //静音录制，直接指定相关参数
            mMediaRecorder.setOutputFormat(cProfile.fileFormat);
            mMediaRecorder.setVideoFrameRate(cProfile.videoFrameRate);
            mMediaRecorder.setVideoSize(cProfile.videoFrameWidth, cProfile.videoFrameHeight);
            mMediaRecorder.setVideoEncodingBitRate(cProfile.videoBitRate);
            mMediaRecorder.setVideoEncoder(cProfile.videoCodec);
        }

        path = CameraConstants.getNewOutputMediaFile(MEDIA_TYPE_VIDEO);
        // The orientation hint and output file must be set before prepare() in startRecording.
        mMediaRecorder.setOrientationHint(degree);
        mMediaRecorder.setOutputFile(path);
    }

    /**
     * 搭建MediaRecorder
     */
    private boolean slowMotionMediaRecorder() {
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            CamcorderProfile mProfile;
            try {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH_SPEED_HIGH);
                Log.i(TAG, "setUpMediaRecorder: ");
            } catch (Exception e) {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                Log.i(TAG, "setUpMediaRecorder: " + e.toString());
            }
            // The divisor is 4 when Bangjudge.splashScreen() returns true, otherwise 3.
            int slow_factor = Bangjudge.splashScreen()?4:3;
            mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate / slow_factor);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoSize(width, height);
            mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate / slow_factor);
            mMediaRecorder.setCaptureRate(mProfile.videoFrameRate);

            path=CameraConstants.getNewOutputMediaFile(2);
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.setOrientationHint(degree);


            return true;
        } catch (Exception e) {
            Log.e(TAG, "slowMotionMediaRecorder: ", e );
        }
        releaseMediaRecorder(true);
        return false;
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void pauseRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.pause();
        }
    }

    /**
     * stop() throws RuntimeException when nothing valid was recorded or recording never started;
     * the recorder is then reset, and it is released and set to null in finally either way. With
     * scan set and a path known, a media-scanner broadcast lets other apps see the file.
     */
    public void releaseMediaRecorder(boolean scan){
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);

            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mMediaRecorder.reset();
            }finally {
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                }
                mMediaRecorder = null;

            }
        }
        if(scan && path != null){
            Context context = GimbalApplication.getApplication().getApplicationContext();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            if (context!=null){
                Log.d("sendBroadcast", "VideoManager ACTION_MEDIA_SCANNER_SCAN_FILE,path = " + file.getPath());
                context.sendBroadcast(intent);
            }

        }

    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void resumeRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.resume();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean start(int width, int height,int degree,boolean slowMotion) {

        if (width!=0&&height!=0){
            this.width = width;
            this.height = height;
        }else{
            this.width = 3840;
            this.height = 2160;
        }

        this.degree = degree;
        recording = true;
        return startRecording(slowMotion);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startRecording(boolean slowMotion) {
        try {
            mCamera = CameraEngine.getCamera(" VideoManager startRecording");

            // Any previous recorder is released before it is replaced, so only one holds the
            // camera.
            if(mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }else{
                mMediaRecorder.release();
                mMediaRecorder = new MediaRecorder();
            }
            mCamera.unlock();
            mMediaRecorder.reset();
            mMediaRecorder.setCamera(mCamera);

            if(slowMotion){
                if (!slowMotionMediaRecorder()) {
                    try{
                        mCamera.lock();
                    }catch (Exception ignored){

                    }
                    return false;
                }
            } else {
                normalMediaRecorder();
            }

            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException preparing MediaRecorder: ", e);
            releaseMediaRecorder(true);
            return false;
        } catch (IOException e) {
            // prepare() throws IOException when the output cannot be set up.
            Log.e(TAG, "IOException preparing MediaRecorder: ", e);
            releaseMediaRecorder(true);
            try{
                mCamera.lock();
            }catch (Exception ignored){

            }
            return false;
        }catch (Exception e){
            Log.e(TAG, "Exception preparing MediaRecorder: ", e );
            // Passes false so no media-scan broadcast is sent for this failure.
            releaseMediaRecorder(false);
            try{
                if (mCamera != null) {
                    mCamera.lock();
                }
            }catch (Exception ignored){

            }
            return false;
        }

        return true;
    }

    public void stopRecording(boolean scan){
        recording = false;
        releaseMediaRecorder(scan);
    }

}
