/*
 * Layout that draws a filled circle behind the center of its first child, with rings around it
 * that drift outward and fade. onDraw draws one frame and posts this Runnable 80 ms later. run
 * then advances the ring offset count and invalidates, which calls onDraw again, so the animation
 * keeps going until the view is detached. The orientation, taken from the layout attribute or from
 * updateRadius, sets the circle radius and the ring spacing.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnovel.android.smoothcam.R;

import utils.sys.DensityUtil;

public class RippleIntroView extends RelativeLayout implements Runnable{

	/**
	 * 中心圆半径
	 */
	private int centerCircleRadius;
	private Bitmap mCacheBitmap;
	/**
	 * 背景色画笔
	 */
	private Paint mCirclePaint;
	
	/**
	 * 颜色画笔
	 */
	private Paint mRipplePaint;
	private Path mArcPath;
	/**
	 * MAX涟漪半径
	 */
	private int mMaxRadius = 70;
	/**
	 * 两圈波的间隔
	 */
	private int mInterval = 20;
	/**
	 * Offset of the innermost ring beyond the circle, kept below mInterval by run.
	 */
	private int count = 0;
	private View mPlusChild;
	private static final String TAG = "RippleIntroView";
	private String orientation = "portrait";
	
	public RippleIntroView(Context context){
		this(context,null);
	}
	
	public RippleIntroView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public RippleIntroView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleIntroView);
		String value = typedArray.getString(0);
		// 未设置属性时保留默认方向
		if (value != null) {
			orientation = value;
		}
		typedArray.recycle();
		init();
	}

	private void init(){
		centerCircleRadius = DensityUtil.dp2px(getContext(),orientation.equals("portrait")?67.5f:39f);
		mInterval = DensityUtil.dp2px(getContext(), orientation.equals("portrait")?30f:17f);

		int color = getContext().getResources().getColor(R.color.blue_ff02b9ff);
		
		mRipplePaint = new Paint();
		mRipplePaint.setAntiAlias(true);
		mRipplePaint.setStyle(Paint.Style.STROKE);
		mRipplePaint.setColor(color);
		mRipplePaint.setStrokeWidth(2);
		
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(color);
		
		mArcPath = new Path();
		// A layout skips its own onDraw unless told otherwise
		setWillNotDraw(false);
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The first child is looked up once and cached.
		if(mPlusChild == null){
			mPlusChild = getChildAt(0);
		}
		
		int width = mPlusChild.getWidth();
		int height = mPlusChild.getHeight();

		// Before the child has a size, nothing is drawn and no frame is posted, so the animation
		// only starts with a later redraw.
		if(width == 0 || height == 0){
			return;
		}
		
		float x = mPlusChild.getX() + width/2;
		float y = mPlusChild.getY() + height/2;
		canvas.drawCircle(x, y, centerCircleRadius, mCirclePaint);
		
		//画一圈一圈的涟漪
		int start = count;
		// Rings run from count out to the room left between the circle and mMaxRadius, one every
		// mInterval, and their alpha falls linearly toward the edge. Example: a width of 600 gives
		// mMaxRadius 301; with a 135 px circle, 60 px spacing and count 0, the rings have radii
		// 135, 195 and 255 and alpha 140, 89 and 38.
		int end = mMaxRadius - centerCircleRadius;
		for(int i = start;i < end;i += mInterval){
			int alpha = (mMaxRadius - centerCircleRadius - i) * 255 / (mMaxRadius);//alpha渐变
			mRipplePaint.setAlpha(alpha);
			canvas.drawCircle(x, y, centerCircleRadius + i, mRipplePaint);
		}

		postDelayed(this, 80);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the width plus one.
		mMaxRadius = (w/2)+1;
	}

	
	@Override
	public void run() {
		// Dropping pending posts keeps one tick per frame when onDraw has run more than once.
		removeCallbacks(this);
		// Each tick moves the rings out 6 px. The wrap modulo mInterval (54 to 0 with 60 px
		// spacing) lets the outer ring vanish as a new one appears at the circle.
		count =  (count + 6) % mInterval;
		invalidate();
	}


	public void updateRadius(String orientation)
	{
		// Nothing is redrawn here; the next posted frame uses the new sizes.
		centerCircleRadius = DensityUtil.dp2px(getContext(),orientation.equals("portrait")?67.5f:39f);
		mInterval = DensityUtil.dp2px(getContext(), orientation.equals("portrait")?30f:17f);
	}
}
