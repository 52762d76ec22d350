/*
 * Draws a row of equal-width color cells from a fixed list of hex strings and lets the user pick
 * one by touch. onMeasure splits the width into cells and stores their edges in positions.
 * onTouchEvent turns the finger's x into a cell index, stores it and passes that cell's hex string
 * to the listener. onDraw then draws the chosen cell taller, with a floating swatch and pointer
 * while the finger is down. A listener must be set before the first touch, since the touch handler
 * calls it without a null check.
 */
package com.alnovel.android.smoothcam.editor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 选择颜色滚动选择条
 */

public class ColorSeekBar extends View {

    private Paint colorPaint;   //颜色画笔
    /**
     * Holds colors.length + 1 edges, so cell i spans positions[i] to positions[i+1].
     */
    private int[] positions;    //颜色选择器边界处所在位置
    /**
     * Integer division of the width by the color count, e.g. 900 px / 9 colors = 100 px per cell.
     */
    private int length = 0; //每部分颜色条的长度
    /**
     * Starts at 0, so the first color is drawn as selected before any touch.
     */
    private int selectPosition = 0; //选择的颜色的下标
    private ChooseListener chooseListener;  //颜色选择监听器

    private String[] colors = {"#FFFFFF", "#3C3C3C", "#483D8B", "#FF0000",
            "#0000FF", "#87CEEB", "#00FF00", "#FFFF00", "#FFA500"}; //选择器所含的颜色（字符串形式）
    /**
     * True from DOWN/MOVE until UP; onDraw shows the floating swatch and triangle only while it is
     * set.
     */
    private boolean isClick = false;


    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setStyle(Paint.Style.FILL);
        //边界点的个数比颜色多一个
        positions = new int[colors.length + 1];
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < colors.length; i++) {
            colorPaint.setColor(Color.parseColor(colors[i])); //设置画笔颜色
            // The selected cell fills the whole lower half, while other cells are inset 10 px top
            // and bottom inside it.
            if (i == selectPosition){   //选择点部分绘制不同，有浮从部分
                // The +1 and -1 leave a 2 px gap between neighbouring cells.
                canvas.drawRect(positions[i]+1,getHeight()*1/2,positions[i+1]-1,
                        getHeight(),colorPaint);
                if (isClick){
                    // The floating swatch sits in the upper half and stops 20 px above the
                    // midline, leaving room for the triangle below it.
                    canvas.drawRoundRect(positions[i]+5,0,positions[i+1]-5,getHeight()*1/2-20,
                            5,5,colorPaint);
                    //绘制浮动三角
                    Path path=new Path();
                    // With length 100 the triangle's points are at x+50 and x+75 on the swatch's
                    // bottom edge, with the tip at x+40, 8 px above the midline.
                    path.moveTo(positions[i]+length*1/2,getHeight()*1/2-20);
                    path.lineTo(positions[i]+length*2/5,getHeight()*1/2-8);
                    path.lineTo(positions[i]+length*3/4,getHeight()*1/2-20);
                    path.close();
                    canvas.drawPath(path,colorPaint);
                }
            }else { //根据颜色下标和边界位置绘制
                canvas.drawRect(positions[i]+1,getHeight()*1/2+10,positions[i+1]-1,
                        getHeight()-10,colorPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Edges come from the spec size rather than the measured width; e.g. 905 px gives length
        // 100 and edges 0,100,…,900, so the last 5 px belong to no cell.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置这边界位置
        length = MeasureSpec.getSize(widthMeasureSpec) / colors.length;
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i * length;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                //获取触摸横坐标，根据边界位置设定颜色下标
                for (int i = 0; i < colors.length; i++) {
                    // Strict comparisons mean an x exactly on an edge, or outside the strip, keeps
                    // the previous selection, though isClick is still set.
                    if (x > positions[i] && x < positions[i + 1]) {
                        selectPosition = i;
                        // Fires on every MOVE inside a cell, even when the cell has not changed.
                        chooseListener.choose(colors[i]);
                    }
                }
                isClick=true;
                break;
            case MotionEvent.ACTION_UP:
                isClick = false;
                break;
            default:
                // Other actions, such as CANCEL, return without a redraw and leave isClick as it
                // was.
                return true;
        }
        //重绘
        invalidate();
        // Returning true keeps MOVE and UP events coming after DOWN.
        return true;
    }

    /**
     * 设置颜色选择监听器
     *
     * @param chooseListener
     */
    public void setOnChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * 颜色选择监听器
     */
    public interface ChooseListener {
        /**
         * Receives the hex string of the chosen entry in colors.
         */
        void choose(String color);
    }
}
