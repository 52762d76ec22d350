/*
 * A pager that records the raw touch-down point and, on moves at least as vertical as they are
 * horizontal, stores the vertical offset in currentY. It returns false without consulting
 * ViewPager's own intercept logic, so it never takes a drag away from its children through
 * interception.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CompatViewPager extends ViewPager {

    private int mLastMotionX;
    private int mLastMotionY;

    public CompatViewPager(Context context) {
        super(context);
    }

    public CompatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores deltaY and returns true only when it differs from the value already stored in
     * currentY.
     */
    private boolean isRefreshViewScroll(int deltaY) {
        if (currentY != deltaY) {
            currentY = deltaY;
            return true;
        }
        return false;
    }

    private int currentY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates, so the deltas measure finger travel on screen rather than within
        // a view.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastMotionX;
                int deltaY = y - mLastMotionY;
                // Ties count as vertical; for example, a move of (5, 5) updates currentY.
                if (Math.abs(deltaX) <= Math.abs(deltaY)) {
                    isRefreshViewScroll(deltaY);
                }
        }
        // Touch events are never intercepted
        return false;
    }

}
