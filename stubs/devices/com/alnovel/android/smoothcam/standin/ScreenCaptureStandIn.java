/*
 * Stand-in for the system's screen-capture permission (MediaProjection's token, test scope).
 * allow() is what the system's capture dialog hands back when the user taps "Start now": a
 * projection token (IMediaProjection) that MediaProjectionManager turns into a MediaProjection as
 * on a phone; Robolectric then makes the capture's virtual display. The display shows nothing:
 * Robolectric's ImageReader hands no pixels back (legacy: no planes; native: acquireLatestImage
 * never returns), so nothing is drawn into it.
 */
package com.alnovel.android.smoothcam.standin;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScreenCaptureStandIn {
    private ScreenCaptureStandIn() {
    }

    /** The capture dialog's answer to "Start now": the result data with a new projection token. */
    public static Intent allow() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection());
        return new Intent().putExtras(extras);
    }

    /** The projection token the system keeps: valid from the dialog's answer until stopped. */
    static class Projection extends IMediaProjection.Stub {
        private final List<IMediaProjectionCallback> callbacks = new CopyOnWriteArrayList<>();
        private volatile boolean stopped;
        private ActivityOptions.LaunchCookie cookie;
        private int taskId = -1;

        @Override
        public void start(IMediaProjectionCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void stop() throws RemoteException {
            if (stopped) return;
            stopped = true;
            for (IMediaProjectionCallback c : callbacks) c.onStop();
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return cookie;
        }

        @Override
        public int getTaskId() {
            return taskId;
        }

        @Override
        public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) {
            cookie = launchCookie;
        }

        @Override
        public void setTaskId(int id) {
            taskId = id;
        }

        @Override
        public boolean isValid() {
            return !stopped;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }
}
