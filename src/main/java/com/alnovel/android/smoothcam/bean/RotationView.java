package com.alnovel.android.smoothcam.bean;

import android.view.View;

/**
 * A view of the camera screen with the rotation (degrees) and the offsets (pixels) it takes when
 * the phone is turned to landscape; the screen resets them in portrait.
 */
public class RotationView {
    private final View view;
    private final int xMove;
    private final int yMove;
    private final int rotation;

    public RotationView(View view, int rotation) {
        this(view, 0, 0, rotation);
    }

    public RotationView(View view, int xMove, int yMove, int rotation) {
        this.view = view;
        this.xMove = xMove;
        this.yMove = yMove;
        this.rotation = rotation;
    }

    public View getView() {
        return view;
    }

    public int getRotation() {
        return rotation;
    }

    public int getxMove() {
        return xMove;
    }

    public int getyMove() {
        return yMove;
    }
}
