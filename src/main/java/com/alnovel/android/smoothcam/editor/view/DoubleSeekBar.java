/*
 * Two-thumb range bar over a value range that runs from smallValue to bigValue. init loads the two
 * thumb icons and widens them 1.5×. Each width measurement lays out a horizontal line half an icon
 * inside each edge and moves both thumbs back to its ends. Touches grab the thumb nearest the
 * finger and move it within limits, and updateRange converts both thumb x positions into values
 * that go to the listener. onDraw shades the areas outside the thumbs and draws the icons, while
 * setProgress maps values back to thumb positions.
 */
package com.alnovel.android.smoothcam.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

/**
 * 双向滑动条
 */

public class DoubleSeekBar extends View {

    private int paddingLeft = 0;  //设置滑动条内部左边界
    private int paddingRight = 0;//设置滑动条内部有边界

    /**
     * Used only in the height calculation; icons and line are still drawn from the top of the
     * view.
     */
    private int paddingTop = 50;//设置滑动条内部上边界
    private int paddingBottom = 10;//设置滑动条内部下边界

    private Bitmap backgroundBitmap = null;     //背景图片
    private Bitmap bitmapLow;   //左边的控制图片
    private Bitmap bitmapBig;   //右边的控制图片


    private RectF backgroundRect;   //背景图区域
    private int lineY;
    private int iconLowX;  //左边图标的横坐标
    /**
     * Centre x of the right thumb, the same as iconLowX for the left one; both are reset to the
     * line ends by getMyMeasureWidth.
     */
    private int iconBigX;

    private OnChangeListener rangeSeekBar;

    /**
     * Set on DOWN for the thumb that was grabbed and cleared on UP; MOVE events are ignored while
     * both are false.
     */
    private boolean isLowMove, isBigMove;
    private int lineStart;        //水平线左边界
    private int lineEnd;        //水平线右边界
    private int lineLength;
    private int iconWidth;
    private int iconHeight;

    /**
     * Value range mapped onto the line: lineStart maps to smallValue and lineEnd maps to bigValue.
     */
    private int bigValue = 100;
    private int smallValue = 00;


    /**
     * Last values computed by updateRange; UP reports these without recomputing them.
     */
    private float bigRange, smallRange;//现在大小线的值
    private Paint outPaint;//水平线

    private int lineWidth;

    public DoubleSeekBar(Context context) {
        super(context);
        init();
    }

    public DoubleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DoubleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * dp转px
     */
    public int dip2px(Context context, final float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 计算进度
     *
     * @param progress
     * @return
     */
    private float computProgress(float progress) {
        // Turns a value into a thumb x. With smallValue 0, lineLength 600, lineStart 30 and
        // bigValue 100, a value of 50 gives 50*600/100+30 = 330, which is the inverse of
        // computRange.
        return 1f * progress * (lineLength + smallValue) / (bigValue - smallValue) + lineStart;
    }

    /**
     * 计算实际的值
     *
     * @return
     */
    private float computRange(float range) {
        // Turns a thumb x into a value; e.g. x 330 gives (330-30)*100/600+0 = 50. lineLength is
        // only known after measurement, so call this only after onMeasure.
        return (range - lineStart) * (bigValue - smallValue) / lineLength + smallValue;
    }

    private int getMyMeasureHeight(int heightSpec) {
        int size, final_size;
        int mode = MeasureSpec.getMode(heightSpec);
        size = MeasureSpec.getSize(heightSpec);
        // In exact mode the height is raised to at least the content height; in other modes it is
        // capped at it. The content height is 70 plus the icon height, e.g. 110 for a 40 px icon.
        if (mode == 1073741824) {//精确指定
            final_size = Math.max(size, paddingTop + paddingBottom + iconHeight + 10);  //计算总高度
        } else {
            final_size = Math.min(size, paddingTop + paddingBottom + iconHeight + 10);
        }

        return final_size;
    }

    private int getMyMeasureWidth(int widthSpec) {
        int size, final_size;
        int mode = MeasureSpec.getMode(widthSpec);
        size = MeasureSpec.getSize(widthSpec);
        if (mode == 1073741824) {
            // The minimum width fits both icons side by side plus the side paddings.
            final_size = Math.max(size, paddingLeft + paddingRight + iconWidth * 2);
        } else {
            final_size = Math.min(size, paddingLeft + paddingRight + iconWidth * 2);
        }

        // The line is shorter than the view by one icon width, so each thumb's centre stays half
        // an icon from the edge; e.g. width 660 and icon 60 give lineLength 600, lineStart 30 and
        // lineEnd 630.
        lineLength = final_size - paddingLeft - paddingRight - iconWidth;
        //获取水平线的左，右边界
        lineEnd = lineLength + paddingLeft + iconWidth / 2;
        lineStart = paddingLeft + iconWidth / 2;
        //右边界
        iconBigX = lineEnd;
        //左边界
        iconLowX = lineStart;

        return final_size;
    }

    private void init() {
        bitmapBig = BitmapFactory.decodeResource(getResources(), R.drawable.icon_jianji_you);
        bitmapLow = BitmapFactory.decodeResource(getResources(), R.drawable.icon_jianji_zuo);
        iconHeight = bitmapLow.getHeight();
        iconWidth = bitmapLow.getWidth();
        //创建缩放矩阵
        Matrix matrix = new Matrix();
        // Stretches the icons horizontally only; iconWidth and iconHeight are re-read afterwards
        // so that all layout uses the widened size.
        matrix.postScale(1.5F, 1F);
        //生成新的缩放位图
        bitmapLow = Bitmap.createBitmap(bitmapLow, 0, 0, iconWidth, iconHeight, matrix, true);//缩放 up and low
        bitmapBig = Bitmap.createBitmap(bitmapBig, 0, 0, iconWidth, iconHeight, matrix, true);//缩放 up and low
        iconHeight = bitmapLow.getHeight();
        iconWidth = bitmapLow.getWidth();

        // lineStart and lineEnd are still 0 here; the real thumb positions are set during
        // measurement.
        iconLowX = lineStart;
        iconBigX = lineEnd;

        // The reported range starts out as the full range until the first updateRange.
        smallRange = smallValue;
        bigRange = bigValue;

        outPaint = new Paint();
        outPaint.setAntiAlias(true);
        // Translucent black used to shade the parts outside the selected range.
        outPaint.setColor(Color.parseColor("#CC000000"));
    }

    /**
     * Called after every handled DOWN or MOVE, so the listener sees each thumb change as it
     * happens.
     */
    private void updateRange() {
        smallRange = computRange(iconLowX);
        bigRange = computRange(iconBigX);
        if (rangeSeekBar != null) {
            rangeSeekBar.onRange(smallRange, bigRange);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //1.绘制底图
        if (backgroundBitmap != null) {
            // Stretches the background bitmap over the full width at icon height.
            canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);  //绘制背景图
        } else {
            Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            canvas.drawRect(0, 0, getWidth(), iconHeight, mPaint);//绘制背景
        }

        //绘制控制线
        canvas.drawLine(0, lineY, iconLowX, lineY, outPaint);
        canvas.drawLine(iconBigX, lineY, getWidth(), lineY, outPaint);

        //绘制图标
        canvas.drawBitmap(bitmapLow, iconLowX - iconWidth / 2, 0, null);
        canvas.drawBitmap(bitmapBig, iconBigX - iconWidth / 2, 0, null);
    }

    /**
     * 设置背景图
     *
     * @param bitmap
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        // postInvalidate lets the bitmap be set from a non-UI thread.
        postInvalidate();
    }

    /**
     * 设置最大值
     *
     * @param bigValue
     */
    public void setMaxValue(int bigValue) {
        // Changes only the value mapping; the thumbs do not move, the view is not redrawn and no
        // value is reported.
        this.bigValue = bigValue;
    }

    /**
     * 设置滑动条范围变化监听器
     *
     * @param rangeSeekBar
     */
    public void setOnChangeListener(OnChangeListener rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured first because it also lays out the line and resets the thumbs.
        int widthSize = getMyMeasureWidth(widthMeasureSpec);
        int heightSize = getMyMeasureHeight(heightMeasureSpec);
        backgroundRect = new RectF(0, 0, widthSize, iconHeight);

        outPaint.setStrokeWidth(widthSize);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();
        //判断点与两个图标的距离
        float x_iconLow_up = Math.abs(x - iconLowX);
        float x_iconBig_up = Math.abs(x - iconBigX);
        boolean the_lineUp_change = false;
        boolean the_lineLow_change = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (rangeSeekBar != null) {
                    rangeSeekBar.onStart();
                }
                // The grab radius is four icon widths, e.g. 240 px for a 60 px icon; if both
                // thumbs are in reach, the left one wins.
                if (x_iconLow_up < iconWidth * 4) {
                    the_lineUp_change = true;
                }     //判断是否接近左边图标
                if (x_iconBig_up < iconWidth * 4) {
                    the_lineLow_change = true;
                }//判断是否接近右边图标

                if (the_lineUp_change) {
                    isLowMove = true;
                    return true;
                } else if (the_lineLow_change) {
                    isBigMove = true;
                    return true;
                } else if (x >= lineStart && x <= iconLowX - iconWidth / 2) {
                    iconLowX = (int) x;
                } else if (x <= lineEnd && x >= iconBigX + iconWidth / 2) {
                    iconBigX = (int) x;
                } else {
                    // Taps elsewhere are consumed without any update or redraw.
                    return true;
                }

                break;
            // UP reports the last computed values and returns before updateRange and the redraw.
            case MotionEvent.ACTION_UP:
                isBigMove = false;
                isLowMove = false;
                if (rangeSeekBar != null) {
                    rangeSeekBar.onStop(smallRange, bigRange);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isLowMove) {
                    // The left thumb stays at least one icon width left of the right thumb. A
                    // finger up to half an icon left of lineStart clamps to lineStart, and one
                    // further out is ignored; e.g. with lineStart 30 and icon 60, x 10 becomes 30
                    // and x -5 is dropped.
                    if (x > iconBigX - iconWidth || x < lineStart - iconWidth / 2) {
                        return true;
                    } else if (x < lineStart) {
                        x = lineStart;
                    }
                    iconLowX = (int) (x);

                } else if (isBigMove) {
                    // Mirrors the left-thumb rule: the thumb keeps one icon width from the left
                    // thumb and clamps to lineEnd within half an icon past it.
                    if (x < iconLowX + iconWidth || x > lineEnd + iconWidth / 2) {
                        return true;
                    } else if (x > lineEnd) {
                        x = lineEnd;
                    }
                    iconBigX = (int) (x);

                } else {
                    return true;
                }
                break;
            default:
                return true;
        }
        //大小线的定位
        updateRange();
        //重画
        postInvalidate();
        return true;
    }

    /**
     * 控制线范围变化监听器
     */
    public interface OnChangeListener {
        /**
         * onStart fires on every DOWN, onRange after each handled DOWN or MOVE, and onStop on UP.
         */
        void onRange(float smallRange, float bigRange);

        void onStart();

        void onStop(float smallRange, float bigRange);
    }

    public void setProgress(int smallRange, int bigRange) {

        // The parameters shadow the fields of the same name; only the thumb positions change, so
        // neither the listener nor the stored values are updated. A later width measurement moves
        // the thumbs back to the line ends.
        iconBigX = (int) computProgress(bigRange);
        iconLowX = (int) computProgress(smallRange);
        invalidate();
    }
}
