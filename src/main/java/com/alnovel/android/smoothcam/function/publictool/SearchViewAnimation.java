/*
 * Base of the device-search status animations (view.SearchViewAinam, view.SearchViewAinamKB), so
 * DeviceConnectFragment can drive whichever one its layout holds.
 */
package com.alnovel.android.smoothcam.function.publictool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class SearchViewAnimation extends View {

    public SearchViewAnimation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a search state: 0 check mark, 1 cross, 2 device icon, 3 searching dots.
     */
    public abstract void start_search_sucess(int type);

    /**
     * Stops the running animation.
     */
    public abstract void onPause();
}
