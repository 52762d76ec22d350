/*
 * Timeline bar that maps a duration onto the view width. It draws a white track, a blue fill up to
 * the pointer, black marks and a 20 px pointer handle. Times passed to setNulls and setProgress
 * are converted to pixels using max and the current width, so setMax must come first. Touch moves
 * the pointer directly, and on UP the finger's x is turned back into a time for the listener,
 * which must be set before touches because it is called without a null check.
 */
package com.alnovel.android.smoothcam.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 设置显示的有点像时间轴等待的滚轮
 */

public class SignSeekBar extends View {

    private Paint backPaint;        //绘制底部背景的画笔
    private Paint seekPaint;        //绘制中部滑动条的画笔
    private Paint nullPaint;        //绘制重点标记的画笔

    /**
     * Pixel x positions, converted once when set, so they do not follow later size changes.
     */
    private float[] nulls;          //ms转换位viewWidth到相当的值的数组
    /**
     * Pixel x of the pointer's left edge, set by touch or by setProgress.
     */
    private float seekX = 0;   //指针位置
    private boolean isSetNulls;     //是否设置重点标记
    /**
     * Total duration in the same unit as the marks and progress; while it is 0, setProgress does
     * nothing.
     */
    private float max = 0;          //音乐长度
    private int paintWidth = 5;   //画笔宽度
    private float progress;         //设置进度

    private OnSignTouchListener signTouchListener;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化底部背景，中部滑动条，标记
     */
    private void init() {
        //底部背景
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(Color.parseColor("#ffffff"));
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setStrokeWidth(paintWidth);
        isSetNulls = false;
        //中部滑动条
        seekPaint = new Paint();
        seekPaint.setAntiAlias(true);
        seekPaint.setColor(Color.parseColor("#02B9FF"));
        seekPaint.setStyle(Paint.Style.FILL);
        seekPaint.setStrokeWidth(paintWidth);
        //重点标记
        nullPaint = new Paint();
        nullPaint.setAntiAlias(true);
        nullPaint.setColor(Color.parseColor("#000000"));
        nullPaint.setStrokeWidth(paintWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制底部背景
        canvas.drawRect(0,4,getWidth(),getHeight()-4,backPaint);
        //绘制滑动条
        if (seekX!=0){
            canvas.drawRect(0,4,seekX,getHeight()-4,seekPaint);
        }
        //绘制重点标记，因宽度为5，所以比较特殊,高度留出4个
        if (isSetNulls){
            for (int i = 0; i < nulls.length; i++) {
                // Each mark is a 5 px wide bar starting at its converted position.
                canvas.drawRect(nulls[i],4,nulls[i]+5,getHeight()-4,nullPaint);
            }
        }
        //绘制可移动指针
        float start, end;
        // The handle is 20 px wide from seekX, pinned to the right edge near the end; e.g. width
        // 500 and seekX 490 draw it from 480 to 500.
        if (seekX <= getWidth() - 20) { //避免指针滑出边界
            start = seekX;
            end = seekX + 20;
        } else {
            start = getWidth() - 20;
            end = getWidth();
        }
        //绘制带圆角的矩形
        canvas.drawRoundRect(start, 0, end, getHeight(), 5, 5, seekPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN moves the pointer straight to the finger and notifies the listener.
                seekX = event.getX();
                signTouchListener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // x is used unclamped, so a drag off either edge can put seekX below 0 or past the
                // width.
                seekX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Converts the release x to a time, e.g. x 250 on a 500 px bar with max 60000
                // gives 30000; seekX and the drawing are not updated here.
                signTouchListener.onUp((event.getX() / getWidth()) * max);
                return true;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * 设置音乐时长
     *
     * @param max
     */
    public void setMax(float max) {
        // Stores the duration only; existing marks and the pointer are not recalculated or
        // redrawn.
        this.max = max;
    }

    /**
     * 设置标记点相对位置
     *
     * @param nulls
     */
    public void setNulls(float[] nulls) {
        //根据ms相对位置转换，精确到视频位置
        this.nulls = new float[nulls.length];
        for (int i = 0; i < nulls.length; i++) {
            // E.g. a mark at 15000 with width 500 and max 60000 lands at 125 px; before layout the
            // width is 0, which puts every mark at 0.
            this.nulls[i] = (nulls[i] * getWidth()) / max;
        }
        isSetNulls = true;
        invalidate();
    }

    /**
     * 设置滑动条按下事件监听器
     *
     * @param signTouchListener
     */
    public void setOnSignTouchListener(OnSignTouchListener signTouchListener) {
        this.signTouchListener = signTouchListener;
    }

    /**
     * 根据传进来的ms设置进度条进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        //先设置进度条长度，防止max==0
        if (max != 0){
            // Maps a time to a pointer x, e.g. 45000 of 60000 on 500 px gives 375.
            seekX = (progress*getWidth())/max;
            postInvalidate();
        }
    }

    /**
     * 滑动条按下事件监听器
     */
    public interface OnSignTouchListener {
        /**
         * Receives the time picked on release, in the units of max.
         */
        void onUp(float targetMS);  //根据滑动条进度返回播放时刻
        void onDown();              //滑动条点击事件
    }
}
