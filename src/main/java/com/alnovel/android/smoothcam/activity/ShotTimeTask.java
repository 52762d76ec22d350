package com.alnovel.android.smoothcam.activity;

import java.util.TimerTask;

/**
 * Shows on the remote screen how long the peer has been recording: on each run, the seconds since
 * the first run, as hh:mm:ss in tvShotTime.
 */
class ShotTimeTask extends TimerTask {
    private final RemoteControlActivity activity;
    private long startTime = 0;

    ShotTimeTask(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if (startTime == 0) startTime = now;
        final int seconds = (int) ((now - startTime) / 1000);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.tvShotTime.setText(activity.getStringTime(seconds));
            }
        });
    }
}
