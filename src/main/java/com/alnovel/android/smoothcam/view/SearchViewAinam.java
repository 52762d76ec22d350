/*
 * Status animation with four modes set by start_search_sucess: a tick (0) or a cross (1), drawn by
 * first sweeping a circle and then growing the lines; a static icon bitmap (2); and four
 * translucent dots with one solid dot stepping along (3). onMeasure derives all the geometry from
 * the view size, and it must run before onDraw uses that geometry. Modes 0 and 1 animate by
 * invalidating from inside onDraw on each frame. Mode 3 advances one dot per draw and relies on
 * animHandler to redraw every 500 ms.
 */
package com.alnovel.android.smoothcam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.function.publictool.SearchViewAnimation;
import com.alnovel.android.smoothcam.function.publictool.Style;

import java.util.Timer;

public class SearchViewAinam extends SearchViewAnimation {
    static String logTag = "SearchView";
    private int width, height;
    private int angle = 0;
    private int animi_type = 3;  // 0 - 对勾，1 - 叉，2 - 图标，3 - 搜索圆点
    private float strokewidth;
    private Bitmap bitmap;
    private Rect bitmaprect;
    private RectF bitmaprectf;
    /**
     * Line progress in percent, advanced only after angle reaches 360.
     */
    private float persent = 0;

    private RectF oval;
    private Paint paint_white;
    private Paint paint_white_lucency;
    private Paint paint_white_fill;

    private point p1 = new point();
    private point p2 = new point();
    private point p3 = new point();
    /**
     * Despite the field names, wx holds the left and right x of the cross and wy its top and
     * bottom y, as set in onMeasure.
     */
    private point wx = new point();
    private point wy = new point();
    //搜索圆点的间距和半径
    private int search_width, search_radius;
    private float originalx, originaly, originalw;

    private class point {
        float posX;
        float posY;
    }

    private Timer timer;
    /**
     * Index 0 to 3 of the solid dot; onDraw advances it after each draw.
     */
    private int position = 0;
    private int pointColor;

    public SearchViewAinam(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        float density = context.getResources().getDisplayMetrics().density;
        Log.i(logTag, "SearchViewAinam: " + density);
        // The UA6 style picks a different icon and point color, and that color goes into all three
        // paints.
        if (Style.style == Style.styles.UA6) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_yilian);
            pointColor = Color.parseColor("#FBE700");
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_yilianjie);
            pointColor = Color.WHITE;
        }
        bitmaprect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint_white = new Paint();
        paint_white.setAntiAlias(true);
        paint_white.setColor(pointColor);
        paint_white.setStyle(Paint.Style.STROKE);

        paint_white_lucency = new Paint();
        paint_white_lucency.setAntiAlias(true);
        paint_white_lucency.setColor(pointColor);
        paint_white_lucency.setStyle(Paint.Style.FILL);
        paint_white_lucency.setAlpha(100);

        paint_white_fill = new Paint();
        paint_white_fill.setAntiAlias(true);
        paint_white_fill.setColor(pointColor);
        paint_white_fill.setStyle(Paint.Style.FILL);

        timer = new Timer();
    }

    /**
     * Draws the solid dot at the same x that onDraw mode 3 uses for that index. Any other position
     * draws nothing.
     */
    private void drawcircle(Canvas canvas) {
        float x;
        switch (position) {
            case 0:
                x = originalx - search_width / 2 - search_width - search_radius - search_radius / 2;
                break;
            case 1:
                x = originalx - search_width / 2 - search_radius / 2;
                break;
            case 2:
                x = originalx + search_width / 2 + search_radius / 2;
                break;
            case 3:
                x = originalx + search_width / 2 + search_width + search_radius + search_radius / 2;
                break;
            default:
                return;

        }
        canvas.drawCircle(x, originaly, search_radius, paint_white_fill);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (animi_type) {
            case 0:
                // angle grows 10° per frame, so the circle closes after 36 frames. persent then
                // grows by 4 for 25 more frames, and both lines extend by fraction a from p1 and
                // p2 together. At 100 both values reset to 0 without invalidating, so the finished
                // tick stays on screen until the next redraw starts over from an empty circle.
                float a = persent / 100;
                float x1 = p1.posX, y1 = p1.posY, x2 = p2.posX, y2 = p2.posY, x3 = p3.posX, y3 = p3.posY;
                canvas.drawArc(oval, 0, angle, false, paint_white);
                canvas.drawLine(p1.posX, p1.posY, x1 + (x2 - x1) * a, y1 + (y2 - y1) * a, paint_white);
                canvas.drawLine(p2.posX, p2.posY, x2 + (x3 - x2) * a, y2 + (y3 - y2) * a, paint_white);
                // 先画完圆弧，再画线条
                if (angle == 360) {
                    if (persent == 100) {
                        angle = 0;
                        persent = 0;
                    } else {
                        persent += 4;
                        invalidate();
                    }
                } else {
                    angle += 10;
                    invalidate();
                }
                break;
            case 1:
                a = persent / 100;
                x1 = wx.posX;
                y1 = wx.posY;
                x2 = wy.posX;
                y2 = wy.posY;
                canvas.drawArc(oval, 0, angle, false, paint_white);
                // With x1, y1, x2 and y2 holding left, right, top and bottom, the first line grows
                // from the top-left toward the bottom-right and the second from the bottom-left
                // toward the top-right. They form an X when a reaches 1.
                canvas.drawLine(wx.posX, wy.posX, x1 + (y1 - x1) * a, x2 + (y2 - x2) * a, paint_white);
                canvas.drawLine(x1 + (y1 - x1) * a, y2 + (x2 - y2) * a, wx.posX, wy.posY, paint_white);

                if (angle == 360) {
                    if (persent == 100) {
                        angle = 0;
                        persent = 0;
                    } else {
                        persent += 4;
                        invalidate();
                    }
                } else {
                    angle += 10;
                    invalidate();
                }
                break;
            case 2:
                // The whole bitmap is stretched into bitmaprectf.
                canvas.drawBitmap(bitmap, bitmaprect, bitmaprectf, paint_white);
                break;
            case 3:
                canvas.drawCircle(originalx - search_width / 2 - search_width - search_radius - search_radius / 2, originaly, search_radius, paint_white_lucency);
                canvas.drawCircle(originalx - search_width / 2 - search_radius / 2, originaly, search_radius, paint_white_lucency);
                canvas.drawCircle(originalx + search_width / 2 + search_radius / 2, originaly, search_radius, paint_white_lucency);
                canvas.drawCircle(originalx + search_width / 2 + search_width + search_radius + search_radius / 2, originaly, search_radius, paint_white_lucency);

                drawcircle(canvas);
                // Each draw replaces any pending message with one due in 500 ms, so at most one is
                // queued.
                animHandler.removeMessages(0);
                animHandler.sendEmptyMessageDelayed(0, 500);

                position++;
                if (position == 4)
                    position = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the view. In mode 3, each message
     * redraws the view and schedules the next, so the dots keep stepping even when nothing else
     * invalidates.
     */
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (animi_type == 3) {
                        animHandler.removeMessages(0);
                        invalidate();
                        animHandler.sendEmptyMessageDelayed(0, 500);
                    }
                    break;
            }
        }
    };

    @Override
    public void start_search_sucess(int type) {
        // Resetting angle and persent restarts a tick or cross from an empty circle. In mode 3,
        // the invalidate starts the 500 ms cycle from onDraw.
        animi_type = type;
        angle = 0;
        persent = 0;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // For a 400×200 view: stroke 10 and oval (105, 5, 295, 195). That is a circle the full
        // height of the view, centered horizontally and inset by half the stroke so the stroke
        // stays inside; originalw 190 is its diameter measured at the middle of the stroke.
        strokewidth = (float) (0.05 * height);
        paint_white.setTextSize(strokewidth);
        paint_white.setStrokeWidth(strokewidth);

        oval = new RectF(width / 2 - height / 2 + strokewidth / 2, strokewidth / 2, width / 2 + height / 2 - strokewidth / 2, height - strokewidth / 2);
        originalx = width / 2;
        originaly = height / 2;
        originalw = height - strokewidth;

        // With center (200, 100) and originalw 190, the tick points are p1 (128.75, 93.75), p2
        // (176.25, 143.75) and p3 (271.25, 56.25). Their y offsets scale with originaly, not
        // originalw.
        p1.posX = originalx - originalw / 4 - originalw / 8;
        p1.posY = originaly - originaly / 4 / 4;
        p2.posX = originalx - originalw / 8;
        p2.posY = originaly + originaly / 4 + originaly / 4 / 2 + originaly / 4 / 4;
        p3.posX = originalx + originalw / 4 + originalw / 8;
        p3.posY = originaly - originaly / 4 - originaly / 4 / 2 - originaly / 4 / 4;
        // The cross spans ±originalw/4 around the center: x 152.5 to 247.5 and y 52.5 to 147.5 in
        // the example.
        wx.posX = originalx - originalw / 4;
        wx.posY = originalx + originalw / 4;
        wy.posX = originaly - originalw / 4;
        wy.posY = originaly + originalw / 4;
        // With width 400, search_width 50 and search_radius 12 put the dot centers at x 107, 169,
        // 231 and 293, spaced search_width + search_radius apart.
        search_width = width / 8;
        search_radius = search_width / 4;

        int signallost1 = width / 2;
        // The icon box is inset horizontally by half the bitmap's pixel width and covers the
        // middle half of the height.
        bitmaprectf = new RectF(bitmap.getWidth() / 2, height / 4, width - bitmap.getWidth() / 2, height / 4 * 3);

        Log.i(logTag, "onMeasure: " + width + ":" + height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPause() {
        animHandler.removeMessages(0);
        // Jumping to the end state makes a tick or cross draw complete on the next frame and then
        // stop. In mode 3, the next onDraw schedules the message again.
        persent = 100.0f;
        angle = 360;
    }

}
