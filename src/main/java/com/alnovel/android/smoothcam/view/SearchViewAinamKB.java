/*
 * SearchViewAnimation variant that draws nothing of its own. onMeasure records the size and passes
 * the specs to the superclass, while onDraw, start_search_sucess and onPause do nothing.
 */
package com.alnovel.android.smoothcam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.function.publictool.SearchViewAnimation;

public class SearchViewAinamKB extends SearchViewAnimation {

    private int width, height;
    private int animi_type = 3;
    private ImageView image1,image2,image3,imageadv;

    public SearchViewAinamKB(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start_search_sucess(int type) {
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    public void onPause() {
    }

    /**
     * Handler() uses the looper of the thread that builds the view. A message 0 makes it
     * invalidate and send another with no delay, which repeats while animi_type is 3, the only
     * value this class gives it.
     */
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (animi_type == 3) {
                        animHandler.removeMessages(0);
                        invalidate();
                        animHandler.sendEmptyMessage(0);
                    }
                    break;
            }
        }
    };
}
