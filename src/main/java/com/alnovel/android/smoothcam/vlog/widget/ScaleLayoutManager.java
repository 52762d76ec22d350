/*
 * The vlog mode carousel (page 2): a ViewPagerLayoutManager whose middle item is full size and
 * opaque (maxAlpha), and whose neighbours shrink toward minScale and fade toward minAlpha one
 * item away from the middle.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.view.View;

public class ScaleLayoutManager extends ViewPagerLayoutManager {
    private float minScale = 0.8F;
    private float minAlpha = 1F;
    private float maxAlpha = 1F;

    public ScaleLayoutManager(Context context, int itemSpace) {
        super(itemSpace);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        requestLayout();
    }

    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
        requestLayout();
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
        requestLayout();
    }

    @Override
    protected void setItemViewProperty(View itemView, float distance) {
        float d = Math.min(1F, Math.abs(distance));
        float scale = 1F - (1F - minScale) * d;
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
        itemView.setAlpha(maxAlpha - (maxAlpha - minAlpha) * d);
    }
}
