/*
 * A RecyclerView linear smooth scroller that tells one optional listener when the scroll stops. A
 * new listener replaces the old one, and with no listener set the stop goes unreported.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

class CustomSmoothScroller extends LinearSmoothScroller {

    private CustomSmoothScroller.OnScrollListener scrollListener;


    public CustomSmoothScroller(Context context) {
        super(context);

    }
    @Override
    protected void onStop() {
        // The base scroller finishes stopping before the listener is told.
        super.onStop();
        if (scrollListener != null) {
            scrollListener.onScrollStop();
        }
    }

    public void setScrollListener(CustomSmoothScroller.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {
        void onScrollStop();
    }

}
