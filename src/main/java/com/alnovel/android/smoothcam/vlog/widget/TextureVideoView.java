/*
 * A TextureView that, once setWH gives it the video size, transforms its content to fill the view
 * while keeping the video's aspect ratio, centred and cropped. setWHNoResize records the size and
 * notifies the listener without touching the transform.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class TextureVideoView extends TextureView {

    private static final String TAG = "TextureVideoView";

    /**
     * video width
     **/
    public volatile float mVideoWidth;
    /**
     * video height
     **/
    public volatile float mVideoHeight;


    /**
     * 图像缩放模式
     */
    private ScaleType mScaleType;

    private OnVideoSizeChangeListener videoSizeChangeListener;

    public TextureVideoView(Context context) {
        super(context);
        initView();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    //裁剪填充全屏
    private void updateTextureViewSize() {
        // Example: view 1080×1920 and video 1920×1080 give scaleX 0.5625 and scaleY 1.778, so
        // maxScale is 1.778.
        float scaleX = getWidth() / mVideoWidth;
        float scaleY = getHeight() / mVideoHeight;

        Log.d(TAG, "updateTextureViewSize:w=" + getWidth() + " h=" + getHeight());

        Matrix m = new Matrix();
        float maxScale = Math.max(scaleX, scaleY);

        float tx = (getWidth() - mVideoWidth) / 2;
        float ty = (getHeight() - mVideoHeight) / 2;
        m.preTranslate(tx, ty); //使居中

        //计算从原始尺寸装换到视频尺寸的比例
        m.preScale(mVideoWidth / getWidth(), mVideoHeight / getHeight());

        // Applied last, around the view centre. In the example the 1920×1080 frame grows to about
        // 3413×1920, filling the height while the extra width is cropped on both sides.
        m.postScale(maxScale, maxScale, getWidth() / 2, getHeight() / 2);

        setTransform(m);
    }

    public void setOnVideoSizeChangeListener(OnVideoSizeChangeListener videoSizeChangeListener) {
        this.videoSizeChangeListener = videoSizeChangeListener;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    /**
     * Stores the size, applies the crop transform, then notifies the listener with the same
     * values.
     */
    public void setWH(float width, float height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        updateTextureViewSize();
        if (videoSizeChangeListener != null) {
            videoSizeChangeListener.onVideoSizeChange(width, height);
        }
    }

    public void setWHNoResize(float width, float height){
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        if (videoSizeChangeListener != null) {
            videoSizeChangeListener.onVideoSizeChange(width, height);
        }
    }


    /**
     * Scale mode
     */
    public enum ScaleType {
        CENTER_CROP,
        TOP,
        BOTTOM
    }

    public interface OnVideoSizeChangeListener {
        void onVideoSizeChange(float videoWidth, float videoHeight);
    }
}
