/*
 * Floating joystick view: touching down puts the center where the finger lands, dragging moves a
 * knob point that is held inside a circle of radius RockerCircleR, and lifting the finger resets
 * both points to zero. onTouch writes the center and knob coordinates and raises update_event. A
 * background thread polls that flag every 2 ms, copies the coordinates under the same lock onTouch
 * holds, and passes the knob's offset from the center to the JoystickEvent listener. The thread
 * stops when the view is detached, and a new one is started when it is attached again.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import utils.sys.DensityUtil;

public class RemoteJoystick extends View implements Runnable,View.OnTouchListener {

    /**
     * Raised by onTouch and the constructors and cleared by run once it has copied the
     * coordinates. Several touch events between two polls therefore produce a single listener
     * call.
     */
    private volatile boolean update_event = false;

    /**
     * 小圆的X坐标
     */
    private float SmallRockerCircleX = 0;

    /**
     * 小圆的Y坐标
     */
    private float SmallRockerCircleY = 0;


    /**
     * 手柄的背景画笔
     */
    private Paint mPaint;

    /**
     * 1 : 已松开 ,2 : 拖动中 ,3 : 刚按下
     */
    private int mode;

    /**
     * 回调接口
     */
    JoystickEvent listener = null;

    /**
     * 摇杆中心的坐标
     */
    private int RockerCircleX = 0;
    private int RockerCircleY = 0;

    /**
     * 摇杆半径
     */
    private int RockerCircleR = 0;
    private Context context;
    /**
     * Only the thread equal to th keeps looping. Replacing th makes an older thread exit even if
     * flag has been set true again.
     */
    private volatile Thread th;
    private volatile boolean flag;
    /**
     * Last offset sent to the listener, computed on the polling thread.
     */
    private int movex,movey;

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public RemoteJoystick(Context context,AttributeSet attrs) {
        super(context,attrs);
        // 设置拥有触摸事件监听
        setKeepScreenOn(true);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The polling thread starts in the constructor and loops while flag stays true and it is
        // still the current th.
        th = new Thread(this);
        flag = true;
        update_event = true;
        th.start();
        setOnTouchListener(this);
        initDrawTools();
    }

    public RemoteJoystick(Context context) {
        super(context);
        // 设置拥有触摸事件监听
        setKeepScreenOn(true);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        th = new Thread(this);
        flag = true;
        update_event = true;
        th.start();
        setOnTouchListener(this);
        initDrawTools();
    }


    /**
     * Mode 1 draws nothing. Mode 2 has no break, so it draws the line from the center to the knob
     * and then falls into mode 3, which draws a 20 dp circle at the given point. onDraw passes the
     * touch-down center, so the circle stays at the center and only the line follows the finger.
     */
    private void drawCircle(Canvas canvas, float rockerX, float rockerY, int mode) {
        switch (mode) {
            case 1:
                break;
            case 2:
                // 画出背景
                canvas.drawLine(RockerCircleX, RockerCircleY, SmallRockerCircleX, SmallRockerCircleY, mPaint);
            case 3:
                // 画出摇杆
                canvas.drawCircle(rockerX, rockerY, DensityUtil.dp2px(context, 20), mPaint);
        }
    }

    /**
     * 初始化绘图工具
     */
    private void initDrawTools() {
        // 摇杆背景半径
        RockerCircleR = DensityUtil.dp2px(context, 135);
        // 创建画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#66fafafa"));
        // FILL fills the knob circle, while drawLine uses the 2 dp stroke width for the line's
        // thickness.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));

    }

    /*
     * (非 Javadoc) <p>Title: dispatchTouchEvent</p> <p>Description: </p>
     *
     * @param event
     *
     * @return
     *
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /*
     * 获取当前圆心所在位置的弧度 其中  cos = X轴偏移量 / 两点距离
     * @param rockerCenterX
     *            摇杆中心的X坐标
     * @param rockerCenterY
     *            摇杆中心的Y坐标
     * @param RockerPositionX
     *            当前遥感活动的位置的X坐标
     * @param RockerPositionY
     *            当前遥感活动的位置的Y坐标
     * @return
     */
    public double getRad(float rockerCenterX, float rockerCenterY, float RockerPositionX,float RockerPositionY)
    {
        // Returns the angle of the position as seen from the center, in radians from -π to π;
        // values are negative above the center because screen y grows downward. Example: center
        // (100,100) and position (100,50) give distance 50 and acos(0/50) = π/2, and since 50 <
        // 100 the result is -π/2. If the two points coincide, the distance is 0 and the division
        // gives NaN.
        float fen = (float) Math.sqrt(Math.pow((rockerCenterX - RockerPositionX), 2) + Math.pow((rockerCenterY - RockerPositionY), 2));
        float cos = (float) Math.acos((RockerPositionX - rockerCenterX) / fen);
        if (RockerPositionY < rockerCenterY)
        {
            return -cos;
        }
        return cos;
    }

    /*
     * 获取圆周运动的X、Y坐标
     */
    public void getXY(float rockerCenterX, float rockerCenterY, float r, double rad)
    {
        // Places the knob at distance r along angle rad from the center. With rad -π/2 and r 270,
        // the knob lands at (cx, cy − 270).
        SmallRockerCircleX = (float) (r * Math.cos(rad)) + rockerCenterX;
        SmallRockerCircleY = (float) (r * Math.sin(rad)) + rockerCenterY;
    }

    /*
     * (非 Javadoc)
     * <p>Title: onDraw</p>
     * <p>Description: </p>
     * @param canvas
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // 画出摇杆背景
        drawCircle(canvas, RockerCircleX, RockerCircleY, mode);
    }

    /*
     * (非 Javadoc)
     * <p>Title: onTouch</p>
     * <p>Description: </p>
     * @param view
     * @param event
     * @return
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public synchronized boolean onTouch(View view, MotionEvent event)
    {
        // The center is wherever the finger first lands, and the knob starts on it, so the
        // reported offset begins at zero.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // 如果第一根手指,点在了摇杠上
            RockerCircleX = (int) event.getX();
            RockerCircleY = (int) event.getY();
            SmallRockerCircleX = RockerCircleX;
            SmallRockerCircleY = RockerCircleY;
            // 更新模式
            mode = 3;
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // 用户按下了摇杆,并进行拖动,则开始更新摇杆的坐标
            if (Math.sqrt(Math.pow(RockerCircleX - (int) event.getX(), 2) + Math.pow(RockerCircleY - (int) event.getY(), 2)) >= RockerCircleR)
            {
                // 触屏点与圆心距离大于摇杆圆的半径 则需要通过几何运算得出圆周坐标
                double rad = getRad(RockerCircleX, RockerCircleY, event.getX(), event.getY());
                // Beyond the radius, the knob is put back on the circle in the finger's direction.
                // For example, with a 270 px radius and the finger 400 px right of the center, the
                // knob sits 270 px right of it.
                getXY(RockerCircleX, RockerCircleY, RockerCircleR, rad);
            }
            else
            {
                // 触屏点与圆心距离小于摇杆圆的半径 则小圆圆心坐标为当前触屏点
                SmallRockerCircleX = (int) event.getX();
                SmallRockerCircleY = (int) event.getY();
            }
            mode = 2;
            invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // Release zeros both points, so the poller gets a distance below 0.1 and reports (0,
            // 0).
            RockerCircleX = 0;
            RockerCircleY = 0;
            SmallRockerCircleX = 0;
            SmallRockerCircleY = 0;
            mode = 1;
            invalidate();
        }
        // Raised for every event, including actions other than down, move and up, so the poller
        // reports again each time.
        update_event = true;
        return true;
    }


    /*
     * (非 Javadoc)
     * <p>Title: run</p>
     * <p>Description: </p>
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // 如果不刷新画面则线程睡眠
        while(flag && th == Thread.currentThread()) {
            if (update_event) {
                float cx, cy, sx, sy;
                // Copying under the lock onTouch holds keeps the center and knob from being taken
                // from different events.
                synchronized (this) {
                    update_event = false;
                    cx = RockerCircleX;
                    cy = RockerCircleY;
                    sx = SmallRockerCircleX;
                    sy = SmallRockerCircleY;
                }
                if (listener != null) {
                    // Distance and angle are rebuilt from the copies, and c·cos a and c·sin a give
                    // back the knob's x and y offsets from the center, truncated to int. Example:
                    // center (100,100) and knob (100,50) give c 50 and a −π/2, so the listener
                    // gets (0, −50).
                    float c = (float) Math.sqrt(Math.pow(cx - sx, 2) + Math.pow(cy - sy, 2));
                    float a = (float) getRad(cx, cy, sx, sy);
                    // Below 0.1 px the angle is forced to 0, replacing the NaN that getRad gives
                    // for coincident points.
                    if (c< 0.1) a=0;
                    movex = (int) (c * Math.cos(a));
                    movey = (int) (c * Math.sin(a));
                    // The listener runs on this polling thread, not on the UI thread.
                    listener.onJoystickChanged(movex, movey);
                }
            }
            try {
                // The 2 ms sleep paces the polling. An interruption is ignored and the loop simply
                // checks its conditions again.
                Thread.sleep(2);
            } catch (Exception e) {
            }
        }
    }
    /**
     * 设置回调接口
     * @param callback
     */
    public void setJoystickEvent(JoystickEvent callback)
    {
        listener = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructors have already started a thread, so a new one is made only after
        // onDetachedFromWindow has cleared flag. Assigning th also retires any old thread that is
        // still sleeping.
        if (!flag) {
            flag = true;
            th = new Thread(this);
            th.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing flag ends the polling loop at its next check.
        flag = false;
        super.onDetachedFromWindow();
    }


    /**
     * Callback whose default does nothing. Subclass it and override onJoystickChanged to receive
     * the x and y offsets; a release reports (0, 0).
     */
    public static class JoystickEvent {
        public void onJoystickChanged(int as, int bs){
        }
    }

}
