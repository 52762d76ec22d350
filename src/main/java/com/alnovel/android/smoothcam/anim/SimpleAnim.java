package com.alnovel.android.smoothcam.anim;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/** Small ready-made view animations. */
public class SimpleAnim {

    /** Fades a view in from transparent over 1.5 s (the splash logo); the view stays shown. */
    public static Animation getAlphaAnim(Context context) {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(1500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setFillAfter(true);
        return anim;
    }
}
