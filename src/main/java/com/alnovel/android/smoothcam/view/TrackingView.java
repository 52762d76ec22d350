/*
 * Overlay that draws tracking boxes: either one tracked object frame or a list of face rectangles,
 * each drawn as a light outline with thick rounded corner ticks. Callers push positions through
 * the setDrawPosition methods, which set showObject or showFaces, make the view visible and
 * request a redraw. Those UI steps go through post and postInvalidate, which may be called off the
 * UI thread. onDraw then reads the stored frame fields or the rectangle list. The object frame
 * wins over faces when both flags are set.
 */
package com.alnovel.android.smoothcam.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alnovel.android.smoothcam.util.TrackingUtil;
import com.alnovel.objecttracking.ObjectTracking;

import java.util.ArrayList;
import java.util.List;

import utils.sys.ScreenUtil;

public class TrackingView extends View{

    /**
     * borderPaint draws box outlines and cornerPaint the 20 px round-capped corner ticks; all four
     * are set up in the single-argument constructor.
     */
    Paint borderPaint,fillPaint,cornerPaint,trackPaint;

    /**
     * Object frame in view pixels, written by setDrawPosition2 with its offsetY already added.
     */
    int frameLeft,frameTop, frameBottom,frameRight;
    /**
     * Canvas of the current onDraw pass, kept so drawCornerLine can draw on it.
     */
    Canvas drawCanvas;
    private boolean showFaces,showObject;
    /**
     * Holds the caller's list itself, as passed to setDrawPosition.
     */
    private List<Rect> rects = new ArrayList<>();

    private boolean isFullScreen;
    private int missdistance ;
    private float screenWidth = ScreenUtil.getScreenWidth(),screenHeight ;
    private int orientation = 270;
    private static final String TAG = "TrackingView";
    private View parentView;

    public TrackingView(Activity mContext, AttributeSet attr){
        super(mContext,attr);
        screenHeight = ScreenUtil.getScreenHeight();
        // Exact float compare: 1920/1080 matches 16/9f, so only a precise 16:9 screen counts as
        // not full screen.
        isFullScreen = !(screenHeight/screenWidth == 16/9f);
        // Half the height beyond a 16:9 frame, e.g. 1080x2340 gives (2340 - 1920) / 2 = 210.
        missdistance = isFullScreen?(int)((screenHeight - (16f*screenWidth)/9f)/2):0;
    }
    public TrackingView(Activity mContext){
        super(mContext);
        screenHeight = ScreenUtil.getScreenHeight();
        isFullScreen = !(screenHeight/screenWidth == 16/9f);
        missdistance = isFullScreen?(int)((screenHeight - (16f*screenWidth)/9f)/2):0;
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        // When a navigation bar is present, its height is added and both values are recomputed, so
        // these later results replace the ones above.
        if (ScreenUtil.navigationBarExist2(mContext)) {
            int navigationBarHeight = ScreenUtil.getNavBarHeight(mContext);
            screenHeight+=navigationBarHeight;
            Log.i("screenInfo",screenWidth+"  "+screenHeight+"  "+isFullScreen+" "+navigationBarHeight);
        }
        isFullScreen = !(screenHeight/screenWidth == 16/9f);
        missdistance = isFullScreen?(int)((screenHeight - (16f*screenWidth)/9f)/2):0;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#EEEEEE"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#4D0988B3"));
        fillPaint.setStrokeWidth(5);
        fillPaint.setStyle(Paint.Style.FILL);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(Color.parseColor("#02b9ff"));
        cornerPaint.setStrokeWidth(20);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#00D641"));
        trackPaint.setStrokeWidth(5);
        trackPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Turns a Rect into an x, y, width, height TrackingRect, maps it through
     * TrackingUtil.convertRectangle against parentView, then rebuilds left, top, right and bottom
     * from the result.
     */
    private Rect convertRectData(Rect rect){
        ObjectTracking.TrackingRect trackingRect = new ObjectTracking.TrackingRect(rect.left,rect.top,rect.width(),rect.height());

        trackingRect = TrackingUtil.convertRectangle(trackingRect, parentView);

        Rect result = new Rect();
        result.left=trackingRect.x;
        result.top=trackingRect.y;
        result.right=result.left+trackingRect.width;
        result.bottom=result.top+trackingRect.hight;
        return result;
    }

    // 在矩形四个角画出角线，角线长度为边长的十分之一
    private void drawCornerLine(int left,int top,int right,int bottom,int offsetY){
        // The tick length follows each side, e.g. a box of 100,200 to 300,600 gets 40 px vertical
        // and 20 px horizontal ticks, two per corner.
        int linewidth = (bottom-top)/10;
        drawCanvas.drawLine(left,top+linewidth-offsetY,left,top-offsetY, cornerPaint);
        drawCanvas.drawLine(left,top-offsetY,left+(right-left)/10,top-offsetY,cornerPaint);

        drawCanvas.drawLine(right,top+linewidth-offsetY,right,top-offsetY, cornerPaint);
        drawCanvas.drawLine(right,top-offsetY,right-(right-left)/10,top-offsetY,cornerPaint);

        drawCanvas.drawLine(left,bottom-linewidth-offsetY,left,bottom-offsetY, cornerPaint);
        drawCanvas.drawLine(left,bottom-offsetY,left+(right-left)/10,bottom-offsetY,cornerPaint);

        drawCanvas.drawLine(right,bottom-linewidth-offsetY,right,bottom-offsetY, cornerPaint);
        drawCanvas.drawLine(right,bottom-offsetY,right-(right-left)/10,bottom-offsetY,cornerPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCanvas = canvas;
        int left = frameLeft, top = frameTop, right = frameRight, bottom = frameBottom;
        // On one specific device model the box is moved 70 px left and 120 px down before drawing.
        if(Build.MODEL.equals("ELS-AN00")){
            left-=70;right-=70;top+=120;bottom+=120;
        }
        // The object frame is drawn instead of faces whenever showObject is set.
        if(showObject){
            int offsetY = 0;
            canvas.drawRect(left,top+offsetY,right,bottom+offsetY,borderPaint);
            drawCornerLine(left,top,right,bottom,offsetY);
        } else if (showFaces) {
            int offsetY = 0;
            for(Rect rawRect : rects) {
                Rect rect = new Rect(rawRect.left,rawRect.top,rawRect.right,rawRect.bottom);
                canvas.drawRect(rect.left,rect.top+offsetY,rect.right,rect.bottom+offsetY,borderPaint);
                drawCornerLine(rect.left,rect.top,rect.right,rect.bottom,offsetY);
            }
        }
    }

    public void setDrawPosition(ObjectTracking.TrackingRect rect){
        // An all-zero rect means nothing is tracked; the object box is then hidden, but the view's
        // visibility is left unchanged.
        if(rect.x==0&&rect.y==0&&rect.width==0&&rect.hight==0){
            showObject = false;
        }else {
            // Only toggles showObject; the box drawn is the frame stored by the last
            // setDrawPosition2 call.
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.VISIBLE);
                }
            });
            showObject = true;
        }
        postInvalidate();
    }

    public void setDrawPosition(List<Rect> rects, View parentView,int offsetx,int offsety,boolean overLay,int orientation) {
        this.parentView = parentView;
        // A null or empty list, or a zero first rectangle, hides the faces but keeps the previous
        // list.
        if(rects==null||rects.size()<1||(rects.get(0).top == 0 && rects.get(0).bottom == 0 && rects.get(0).left == 0 && rects.get(0).bottom == 0)){
            showFaces = false;
        }else {
            this.rects = rects;
            showFaces = true;
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.VISIBLE);
                }
            });
        }
        postInvalidate();
    }

    public void setDrawPosition2(ObjectTracking.TrackingRect rect, int offsetY,boolean overLay){
        if(rect.x==0&&rect.y==0&&rect.width==0&&rect.hight==0){
            showObject = false;
        }else {
            // 位置变化很小时不重绘
            if(showObject&&!overLay&&(Math.abs(frameLeft -rect.x)<15&&Math.abs(frameTop -(rect.y+offsetY))<15)) {
                return;
            }
            // Frame edges are stored with offsetY added to both top and bottom.
            frameLeft =rect.x;frameRight=frameLeft+rect.width;frameTop=rect.y+offsetY;frameBottom=rect.y+rect.hight+offsetY;
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.VISIBLE);
                }
            });
            showObject = true;
        }
        postInvalidate();
    }

    public void setOrientation(int orientation){
        // Stores the orientation for later use; it starts at 270.
        this.orientation = orientation;
    }
}
