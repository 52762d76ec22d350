/*
 * Stand-in for the phone's display surface under a GLSurfaceView (test scope). Robolectric gives
 * a GLSurfaceView no surface, so its renderer never hears onSurfaceCreated/onSurfaceChanged and a
 * camera preview that starts from there never starts. Once CameraStandIn is installed, a renderer
 * set on a view is told, on the main looper, that its surface was created and has the view's size
 * (GL calls themselves stay no-ops here); onDrawFrame is not called. Before that, Robolectric's own.
 */
package com.alnovel.android.smoothcam.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(GLSurfaceView.class)
public class StandInGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        reflector(Reflector.class, view).setRenderer(renderer);
        if (!CameraStandIn.installed()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        });
    }

    @ForType(GLSurfaceView.class)
    interface Reflector {
        @Direct
        void setRenderer(GLSurfaceView.Renderer renderer);
    }
}
