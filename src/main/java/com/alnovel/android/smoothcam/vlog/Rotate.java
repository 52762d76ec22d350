/*
 * Static helpers that re-lay out the camera and preview views when the screen rotation or the
 * shooting orientation changes. Each one reads a view's current layout params, changes sizes,
 * margins, constraints or the grid column count, and writes them back with setLayoutParams so the
 * change takes effect. Rotation is compared with 0, and in one helper with 90; orientation is
 * compared with 0. Callers pick matching helpers such as rotateGuideline0 or rotateGuideline90.
 * Preview sizes keep the video's aspect ratio by fixing one side and scaling the other from the
 * TextureVideoView's mVideoWidth and mVideoHeight.
 */
package com.alnovel.android.smoothcam.vlog;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.vlog.widget.FastTransitionProgressBar;
import com.alnovel.android.smoothcam.vlog.widget.TextureVideoView;

import utils.sys.DensityUtil;
import utils.sys.ScreenUtil;

/**
 * @description 当横竖屏幕发生切换，对视图进行适配调整需要改变的属性
 */

public class Rotate {
    
    /**
     * Log tag used by adjustFullPreview.
     */
    private static final String TAG = "Rotate";
    
    /**
     * 根据旋转角度和拍摄方向重新适配预览视频的布局
     *
     * @param rotation     旋转角度
     * @param orientation  拍摄方向
     * @param textureView  TextureView控件
     */
    public static void adjustFullPreview(Context context, int rotation,
                                         int orientation,
                                         TextureVideoView textureView) {
        // On API level 23 and below the preview keeps its current size and nothing is changed.
        if (Build.VERSION.SDK_INT <= 23) {
            return;
        }
        
        
        // The same params object is edited in place and reapplied at the end.
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // 横屏时 高度
        int hLandscape = DensityUtil.dp2px(context, 225);
        // 竖屏时 高度
        int hPortrait = DensityUtil.dp2px(context, 400);
        // 竖屏时 宽度
        int wPortrait = DensityUtil.dp2px(context, 345);
        
        // With rotation 0 and orientation 0, width is fixed at 345dp and height follows the video
        // ratio; e.g. 1035px wide with a 1080x1920 video gives 1035/1080*1920 = 1840px. A zero
        // mVideoWidth makes the float division infinite, and the int cast then gives
        // Integer.MAX_VALUE, or 0 if the height is also 0.
        if (rotation == 0) {
            
            if (orientation == 0) {
                // w:h
                params.width = wPortrait;
                params.height = (int) (((float) params.width / textureView.mVideoWidth) * textureView.mVideoHeight);
            }
            else {
                // A fixed 225x400dp box, the transpose of the 400x225dp box used when rotation is
                // non-zero and orientation is 0.
                params.width = hLandscape;
                params.height = hPortrait;
            }
        }
        else {
            if (orientation == 0) {
                params.width = hPortrait;
                params.height = hLandscape;
            }
            else {
                // h:w
                params.height = hLandscape;
                // Height is fixed at 225dp and width is scaled: e.g. 675px high with a 1920x1080
                // video gives 675/1080*1920 = 1200px.
                params.width = (int) (((float) params.height / textureView.mVideoHeight) * textureView.mVideoWidth);
            }
        }
        
        Log.d(TAG,
                "adjustFullPreview:" + "tw=" + params.width + " th=" + params.height + " " +
                        "vw=" + textureView.mVideoWidth + " vh=" + textureView.mVideoHeight);
        // Without this call the edited params would not be applied to the view.
        textureView.setLayoutParams(params);
    }
    
    
    /**
     * 根据旋转角度和拍摄方向将预览视频调整为全屏显示
     */
    public static void adjustFullScreen(int rotation, int orientation,
                                        TextureVideoView textureView) {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if (rotation == 0) {
            if (orientation == 0) {
                // w:h
                params.width = ScreenUtil.getScreenWidth();
                params.height = (int) (((float) params.width / textureView.mVideoWidth) * textureView.mVideoHeight);
            }
            else {
                // 预览恢复充满整个父布局
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            }
            
        }
        else {
            // Note the reversed test here: a non-zero orientation takes the ratio branch, and the
            // screen-width value from ScreenUtil becomes the height.
            if (orientation != 0) {
                // h:w
                params.height = ScreenUtil.getScreenWidth();
                params.width = (int) (((float) params.height / textureView.mVideoHeight) * textureView.mVideoWidth);
            }
            else {
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            }
        }
        textureView.setLayoutParams(params);
    }
    
    /**
     * 根据旋转角度更新拍摄图标控件的布局
     *
     * @param rotation 横竖屏旋转的角度
     * @param view     拍摄图标控件
     */
    public static void adjustIvShoot(Context context, int rotation,
                                     ImageView view) {
        // Rotation 0 pins the icon's start to the parent, drops the top constraint and adds a 15dp
        // bottom margin; any other rotation pins the top to the parent instead, with no start
        // constraint and no bottom margin.
        if (rotation == 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.UNSET;
            params.bottomMargin = DensityUtil.dp2px(context, 15);
            view.setLayoutParams(params);
        }
        else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            params.startToStart = ConstraintLayout.LayoutParams.UNSET;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomMargin = 0;
            view.setLayoutParams(params);
        }
    }
    
    /**
     * 根据旋转角度设置智能拍摄预览图的最小宽高
     */
    public static void adjustSmartShootPreIv(Context context, ImageView view, int rotation) {
        int minHeight;
        // Only exactly 90 gives the 400x225dp landscape minimum; any other value, including 270,
        // gets 225x400dp.
        if (rotation == 90) {
            view.setMinimumWidth(DensityUtil.dp2px(context, 400));
            minHeight = DensityUtil.dp2px(context, 225);
        }
        else {
            view.setMinimumWidth(DensityUtil.dp2px(context, 225));
            minHeight = DensityUtil.dp2px(context, 400);
        }
        view.setMinimumHeight(minHeight);
    }
    
    
    
    /**
     * 根据视频的旋转角度和底部是否可见调整界面计时器的位置
     */
    public static void adjustTimeView(Context context, int rotation,
                                     boolean bottomBarVisible, View timeView) {
        // A null view is ignored, so callers may pass a timer that is not present.
        if(timeView == null)
            return;
        ConstraintLayout.LayoutParams params;
        params = (ConstraintLayout.LayoutParams) timeView.getLayoutParams();
        // 78dp applies only when rotation is 0 and the bottom bar is visible; every other case
        // uses 20dp.
        if(rotation == 0 && bottomBarVisible)
            params.bottomMargin = DensityUtil.dp2px(context, 78);
        else
            params.bottomMargin = DensityUtil.dp2px(context, 20);
        timeView.setLayoutParams(params);
    }
    
    
    
    /**
     * Guideline
     * 旋转角度为0时的位置
     */
    public static void rotateGuideline0(Context context, Guideline guideline) {
        ConstraintLayout.LayoutParams params;
        params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        // Puts the guideline 30dp from its start; rotateGuideline90 sets it back to 0.
        params.guideBegin = DensityUtil.dp2px(context, 30);
        guideline.setLayoutParams(params);
    }
    
    /**
     * Guideline
     * 旋转角度为90时的位置
     */
    public static void rotateGuideline90(Guideline guideline) {
        ConstraintLayout.LayoutParams params;
        params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        params.guideBegin = 0;
        guideline.setLayoutParams(params);
    }
    
    
    
    
    /**
     * simplePreview RecyclerView
     * 旋转角度为0时的布局
     */
    public static void rotateSimplePreview0(Context context, RecyclerView recyclerView) {
        // A new two-column grid manager is set on every call; the 90 degree variant uses three
        // columns.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false));
        
        ConstraintLayout.LayoutParams params;
        params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        // Top and bottom constraints are cleared, so the list is placed only by its other
        // constraints and the 52dp top margin.
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.rightMargin = DensityUtil.dp2px(context, 12);
        params.leftMargin = DensityUtil.dp2px(context, 12);
        params.topMargin = DensityUtil.dp2px(context, 52);
        recyclerView.setLayoutParams(params);
    }
    
    /**
     * simplePreview RecyclerView
     * 旋转角度为90时的布局
     */
    public static void rotateSimplePreview90(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
        
        ConstraintLayout.LayoutParams params;
        params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        // Top and bottom are both tied to the parent, so the list is held between them, with wider
        // 60dp side margins.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightMargin = DensityUtil.dp2px(context, 60);
        params.leftMargin = DensityUtil.dp2px(context, 60);
        params.topMargin = DensityUtil.dp2px(context, 10);
        recyclerView.setLayoutParams(params);
    }
    
    
    
    /**
     * 根据拍摄方向调整拍摄切换进度条的位置
     */
    public static void rotateTransitionProgressBar(Context mContext, FastTransitionProgressBar progressBar, int orientation) {
        // Orientation 0 anchors the bar to the parent bottom 78dp up; otherwise its top and bottom
        // are tied to tv_reshoot, which must be a sibling in the same ConstraintLayout for these
        // constraints to resolve.
        if (orientation == 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.UNSET;
            params.bottomMargin = DensityUtil.dp2px(mContext, 78);
            progressBar.setLayoutParams(params);
        }
        else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            params.bottomToBottom = R.id.tv_reshoot;
            params.topToTop = R.id.tv_reshoot;
            // The margin is cleared because alignment to tv_reshoot replaces the bottom offset.
            params.bottomMargin = 0;
            progressBar.setLayoutParams(params);
        }
    }
    
    
}
