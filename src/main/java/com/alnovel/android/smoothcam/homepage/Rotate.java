/*
 * Static helpers that move or resize views inside a ConstraintLayout when the screen orientation
 * changes, converting dp values to pixels with DensityUtil. Each one takes a Configuration
 * orientation and treats any value other than landscape as portrait. It edits the view's existing
 * ConstraintLayout.LayoutParams and sets them back so the new layout takes effect. Every view
 * passed in must already hold ConstraintLayout.LayoutParams, or the cast fails.
 */
package com.alnovel.android.smoothcam.homepage;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.smoothcam.view.RippleIntroView;

import utils.sys.DensityUtil;

public class Rotate {
    public static void rotateEnterCamera(Context context, int orientation, View enterCamera) {
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) enterCamera.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params2.bottomMargin = DensityUtil.dp2px(context, 15f);
        } else {
            params2.bottomMargin = DensityUtil.dp2px(context, 41.5f);
        }
        // Setting the params again applies the change; editing their fields alone does not request
        // a new layout.
        enterCamera.setLayoutParams(params2);
    }

    public static void rotateHint(Context context, int orientation, View hint) {
        ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) hint.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params3.topMargin = DensityUtil.dp2px(context, 13f);
        } else {
            params3.topMargin = DensityUtil.dp2px(context, 20f);
        }
        hint.setLayoutParams(params3);
    }

    public static void rotateRipple(Context context, int orientation, RippleIntroView ripple) {
        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) ripple.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape makes the ripple a 145 dp square 60 dp from the top, and portrait a 250 dp
            // square 105 dp down; updateRadius receives "land" or "portrait" to match.
            params1.width = params1.height = DensityUtil.dp2px(context, 145f);
            params1.topMargin = DensityUtil.dp2px(context, 60f);
            ripple.updateRadius("land");
        } else {
            params1.width = params1.height = DensityUtil.dp2px(context, 250f);
            params1.topMargin = DensityUtil.dp2px(context, 105f);
            ripple.updateRadius("portrait");
        }
        ripple.setLayoutParams(params1);
    }

    public static void rotateSearchAgain(Context context, int orientation, View searchAgain) {
        ConstraintLayout.LayoutParams params4 = (ConstraintLayout.LayoutParams) searchAgain.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params4.bottomMargin = DensityUtil.dp2px(context, 15.5f);
        } else {
            params4.bottomMargin = DensityUtil.dp2px(context, 25.5f);
        }
        searchAgain.setLayoutParams(params4);
    }
}
