/*
 * Draws a row of dots with a ring-shaped handle the user drags to pick a multiplier. The
 * constructor reads sizes and fixes each dot's x position. onMeasure sizes the view from the last
 * dot, and onLayout sets the vertical centre and text baseline. While dragging, onTouchEvent moves
 * dragCircleCenter and reports the dot at or left of it; on release updateValue snaps the handle
 * onto that dot. onDraw paints from the shared centre and span.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 一个拖拽选择倍数的进度条
 */

public class DragProgressPotBar extends View{

    private static final String TAG = "DragProgressPotBar";
    /**
     * Gives 31 dots, indices 0 to 30; at 0.1 per dot from 1.0, the last one maps to 4.0X.
     */
    private int totalPot= 32-1;
    private float potDistance;
    private float smallPotRadius;
    private float bigPotRadius;
    private float dragCircleRadius;
    private float textSize;
    /**
     * Shown inside the handle while it is being dragged, in place of the value.
     */
    private static String  DOT="·";


    /**
     * Handle centre x in pixels; onDraw, touch handling and value lookup all read it.
     */
    private float dragCircleCenter;
    private String text ="1.0X";
    private static String MULTIPLE="X";

    private Paint smallPotPaint;
    private Paint bigPotPaint;
    private Paint dragCirclePaint;
    private Paint textPaint;




    /**
     * Handle's horizontal span, recomputed by updateDragStartAndEnd after each centre change; dots
     * inside it are not drawn.
     */
    private float dragCircleStart;
    private float dragCircleEnd;

    private float lastDownX;  // 记录前一个触摸点X

    private float verticalCenterY;

    private float textY;

    private float moveX;


    private float startMultiple = 1.0f;
    private float endMultiple= 4.0f;
    /**
     * Multiplier step per dot, so the value is startMultiple + index * precision.
     */
    private float precision = 1/10.0f;

    private DecimalFormat decimalFormat;

    private float[] pots;
    private OnValueChangeListener valueChangeListener;

    public DragProgressPotBar(Context context) {
        this(context, null);
    }

    public DragProgressPotBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by their index in the DragProgressPotBar styleable, and the fallback
        // sizes are raw pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragProgressPotBar);
        smallPotRadius = typedArray.getDimension(3, 4f);
        bigPotRadius = typedArray.getDimension(0, 6f);
        dragCircleRadius = typedArray.getDimension(1, 46f);
        textSize = typedArray.getDimension(4, 16f);
        potDistance = typedArray.getDimension(2, 20f);

        typedArray.recycle();
        // Clickable, so onTouchEvent's super call claims the DOWN and the drag's MOVE and UP follow
        setClickable(true);

        // The handle starts with its left edge 3px inside the view.
        dragCircleCenter = dragCircleRadius + 3f;

        updateDragStartAndEnd();

        smallPotPaint = new Paint();
        smallPotPaint.setARGB(153,255,255,255);
        smallPotPaint.setAntiAlias(true);
        bigPotPaint = new Paint();
        bigPotPaint.setColor(Color.WHITE);
        bigPotPaint.setAntiAlias(true);

        dragCirclePaint = new Paint();
        dragCirclePaint.setColor(Color.WHITE);
        dragCirclePaint.setAntiAlias(true);
        dragCirclePaint.setStyle(Paint.Style.STROKE);
        dragCirclePaint.setStrokeWidth(1f);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Dot i sits at dragCircleRadius + i * potDistance; with the defaults that is 46, 66, …
        // 646.
        pots =new float[totalPot];
        float potCenter =  dragCircleRadius;
        for (int i = 0;i<totalPot;i++){
            pots[i] = potCenter;
            potCenter +=potDistance;
        }
        // A fixed '.' separator keeps the text as "1.5X" in every locale.
        decimalFormat= new DecimalFormat("0.0");
        DecimalFormatSymbols symbols= new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
    }

    private void updateDragStartAndEnd() {
        dragCircleStart = dragCircleCenter - dragCircleRadius;
        dragCircleEnd = dragCircleCenter + dragCircleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < totalPot; i++) {
            float potCenter = pots[i];
            if (potCenter < dragCircleStart || potCenter > dragCircleEnd) { //省却与拖动圆相交的部分
                // Every tenth dot (indices 0, 10, 20, 30, i.e. 1.0X to 4.0X) is drawn large.
                if (i % 10 == 0) {
                    canvas.drawCircle(potCenter, verticalCenterY, bigPotRadius, bigPotPaint);
                } else {
                    canvas.drawCircle(potCenter, verticalCenterY, smallPotRadius, smallPotPaint);
                }
            }
        }

        canvas.drawCircle(dragCircleCenter,verticalCenterY,dragCircleRadius,dragCirclePaint);
        canvas.drawText(text, dragCircleCenter, textY, textPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        verticalCenterY = getHeight()/2f;//垂直中心点
        // Ascent is negative, so subtracting half of it lowers the baseline to roughly centre the
        // text on verticalCenterY.
        float v = textPaint.ascent() / 2f;
        textY = (verticalCenterY -v) ;// 文本中心按Y坐标

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The parent's modes are kept but the sizes are replaced by the content size. With the
        // defaults, width is 646 + 46 + 3 = 695 and height is 46 * 2 + 4 = 96.
        int newWidth= (int) (pots[pots.length-1]+dragCircleRadius+3);
        int newHeight= (int) (dragCircleRadius*2+4);
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth,widthMode),MeasureSpec.makeMeasureSpec(newHeight,heightMode));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves at x ≤ 3 are ignored entirely, including the lastDownX update.
                if(event.getX()>3) {
                    moveX = event.getX() - lastDownX;
                    float currentCircleEnd = (dragCircleCenter + moveX) + dragCircleRadius;

                    // Both the handle's right edge (centre + r) and its left edge (end − 2r) must
                    // stay inside the view.
                    if (currentCircleEnd <= getWidth() && currentCircleEnd - 2 * dragCircleRadius >= 0) {
                        dragCircleCenter += (event.getX() - lastDownX);
                        updateDragStartAndEnd();
                        // The number comes back on release through updateValue.
                        text=DOT;

                        if(null !=valueChangeListener) {
                            // With the defaults, a centre at 75 lies between dots 66 and 86, so
                            // the index is 1 and the listener gets "1.1X".
                            int i = getValuePosition(dragCircleCenter);
                            float currValue= startMultiple + i * precision;
                            String valueStr=decimalFormat.format(currValue)+MULTIPLE;
                            valueChangeListener.onValueChanged(i, valueStr);
                        }

                        invalidate();
                    }
                    // Updated even when the move was rejected at an edge, so travel past the edge
                    // is dropped rather than saved up.
                    lastDownX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, a centre at 85 gives index 1, and the handle jumps back to 66
                // showing "1.1X".
                int position= getValuePosition(dragCircleCenter);
                updateValue(position);
                break;
        }
        return super.onTouchEvent(event);
    }

    // 返回不大于给定中心点的最后一个点的下标
    private int getValuePosition(float potCenter) {
        // Scans from the last dot downward; a centre left of the first dot falls through to 0.
        for(int i=pots.length;i>0;i--){
            if(potCenter>=pots[i-1]){
                return i-1;
            }
        }
        return 0;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener =listener;
    }

    /**
     * Accepts 0 to pots.length − 1, otherwise throws. It sets the text, centres the handle on the
     * dot, redraws, and passes the same text to the listener, for calls from code as well as
     * release snaps.
     */
    public void updateValue(int position){
        if(position<0||position>pots.length-1){
            throw new IllegalArgumentException("Level should smaller than pots's length and bigger than -1");
        }
        float tempVal = startMultiple + position * precision;
        text =decimalFormat.format(tempVal)+MULTIPLE;
        dragCircleCenter = pots[position];
        updateDragStartAndEnd();
        invalidate();

        if(null !=valueChangeListener){
            valueChangeListener.onValueChanged(position,text);
        }
    }

    public interface OnValueChangeListener{
        void onValueChanged(int position,String value);
    }
}
