/*
 * Configures and runs a timed zoom. The user picks which of two endpoints, A (start) or B (end),
 * to edit and drags the bar to set that endpoint's level. The duration steps between 5, 10 and 15
 * seconds. startZoom turns both levels into scale factors (1 − 0.01 × level). After a 3.2 s delay
 * it moves the shared static MagicCameraView.scaleFact toward the end factor every 50 ms, so the
 * full change spreads over the chosen duration. resetZoom stops that loop. Taps on close and
 * start-shooting go to listeners that callers register through the two setters.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.view.DragProgressPotBar;
import com.ixnono.magicfilter.widget.MagicCameraView;

public class HitchcockSettingView extends ConstraintLayout implements View.OnClickListener, DragProgressPotBar.OnValueChangeListener {

    private static final String TAG = "HitchcockSettingView";
    private static final float CONVERSION_FACTOR = 0.01f;
    /**
     * Tick period of the zoom loop; startZoom also divides the duration by it to get the step
     * count.
     */
    public static final int ZOOM_INTERVAL = 50; //每次缩放的间隔ms
    /**
     * Default end level; with CONVERSION_FACTOR it gives an end factor of 1 − 0.01 × 30 = 0.7.
     */
    public static final int MAX_ZOOM_LEVEL = 30;

    private TextView tvA;
    private TextView tvB;
    private TextView tvAValue;
    private TextView tvBValue;
    private DragProgressPotBar dragProgressPotBar;
    private TextView tvDuration;
    private ImageView ivMinusDuration;
    private ImageView ivPlusDuration;
    /**
     * Seconds of zoom; onClick keeps it at 5, 10 or 15.
     */
    public int duration = 10;
    private TextView tvStartShooting;
    private ImageView ivClose;

    /**
     * Bar levels for endpoints A and B, written by onValueChanged and turned into scale factors by
     * startZoom.
     */
    public int startLevel = 0;
    public int endLevel = MAX_ZOOM_LEVEL;

    private int count = 0;
    /**
     * Set by resetZoom so a tick that still runs stops instead of rescheduling itself.
     */
    private boolean isReset = false;
    /**
     * True when the factor shrinks from start to end, so each tick subtracts the stride.
     */
    private boolean zoomOut = true; //目标是否由小到大
    private float scaleStride = 0.001f; //缩放系数的最小增量
    private float scaleFactEnd = 0.6f;
    private float scaleFactStart = 1f;


    public HitchcockSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The close and start-shooting views get no listener here; callers attach them through
        // setOnCloseClickListener and setOnStartClickListener.
        inflate(context, R.layout.vlog_hitchcock_adjust_window, this);
        tvA = (TextView) findViewById(R.id.tv_a);
        tvB = (TextView) findViewById(R.id.tv_b);
        tvAValue = (TextView) findViewById(R.id.tv_original_zoom_value);
        tvBValue = (TextView) findViewById(R.id.tv_end_zoom_value);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvStartShooting = (TextView) findViewById(R.id.tv_hitchcock_start_shooting);
        dragProgressPotBar = (DragProgressPotBar) findViewById(R.id.drag_progress_bar);
        dragProgressPotBar.setOnValueChangeListener(this);
        ivMinusDuration = (ImageView) findViewById(R.id.iv_minus_duration);
        ivPlusDuration = (ImageView) findViewById(R.id.iv_plus_duration);
        ivClose = (ImageView) findViewById(R.id.iv_close);

        tvA.setOnClickListener(this);
        tvB.setOnClickListener(this);
        tvAValue.setOnClickListener(this);
        tvBValue.setOnClickListener(this);
        ivMinusDuration.setOnClickListener(this);
        ivPlusDuration.setOnClickListener(this);

        initState();
    }

    /**
     * Highlights one endpoint pair and moves the bar to that endpoint's stored level.
     * onValueChanged decides which level to write by tvA's selected state.
     */
    private void changeSelectedZoom(boolean select_a) {
        tvA.setSelected(select_a);
        tvAValue.setSelected(select_a);
        tvB.setSelected(!select_a);
        tvBValue.setSelected(!select_a);
        dragProgressPotBar.updateValue(select_a ? startLevel : endLevel);
    }

    /**
     * Puts both labels and levels back to their defaults. The duration is left unchanged.
     */
    private void initDate() {
        tvAValue.setText("1.0X");
        tvBValue.setText("4.0X");
        startLevel = 0;
        endLevel = MAX_ZOOM_LEVEL;
    }

    public void initState() {
        initDate();
        changeSelectedZoom(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_a:
            case R.id.tv_original_zoom_value:
                changeSelectedZoom(true);
                break;
            case R.id.tv_b:
            case R.id.tv_end_zoom_value:
                changeSelectedZoom(false);
                break;
            // Steps down 15→10→5 and disables minus at 5. Re-enabling plus at 10 undoes its
            // disabling at 15. Any other value is ignored.
            case R.id.iv_minus_duration:
                switch (duration){
                    case 15:
                        duration = 10;
                        tvDuration.setText("10s");
                        ivPlusDuration.setEnabled(true);
                        break;
                    case 10:
                        duration = 5;
                        tvDuration.setText("5s");
                        ivMinusDuration.setEnabled(false);
                        break;
                }
                break;
            // Mirror of the minus case: 5→10→15, with plus disabled at 15 and minus re-enabled
            // when leaving 5.
            case R.id.iv_plus_duration:
                switch (duration){
                    case 5:
                        duration = 10;
                        tvDuration.setText("10s");
                        ivMinusDuration.setEnabled(true);
                        break;
                    case 10:
                        duration = 15;
                        tvDuration.setText("15s");
                        ivPlusDuration.setEnabled(false);
                        break;
                }
                break;
        }
    }

    @Override
    public void onValueChanged(int percentage, String value) {
        if (tvA.isSelected()) {
            tvAValue.setText(value);
            startLevel = percentage;
        } else {
            endLevel = percentage;
            tvBValue.setText(value);
        }
    }

    private Runnable startZoomRunnable;

    //执行缩放工作
    public void startZoom() {
        // Example with levels 0 and 30: startFact = 1.0, endFact = 0.7, so zoomOut is true and
        // diff = 0.3.
        float startFact = 1 - CONVERSION_FACTOR * startLevel;
        float endFact = 1 - CONVERSION_FACTOR * endLevel;
        scaleFactStart = startFact;
        scaleFactEnd = endFact;
        // The camera view jumps to the start factor at once, before the delayed loop begins.
        MagicCameraView.scaleFact = scaleFactStart;

        //缩放步数
        int times = 1000 * duration / ZOOM_INTERVAL;
        float diff;
        if (startFact > endFact) {
            zoomOut = true;
            diff = startFact - endFact;
        } else {
            zoomOut = false;
            diff = endFact - startFact;
        }
        // Continuing the example: 0.3 / 200 = 0.0015 per 50 ms tick.
        scaleStride = diff / times; //缩放速度

        isReset = false;

        Log.d(TAG, "startZoom: start=" + startFact + " end=" + endFact + " fact=" + MagicCameraView.scaleFact + " zoom=" + zoomOut + " stride=" + scaleStride);

        startZoomRunnable = new Runnable() {
            @Override
            public void run() {
                // The bound is checked before the step is applied, so the factor can pass the end
                // by up to one stride. After that it stays put while the loop keeps rescheduling
                // itself until resetZoom.
                if (isReset) {
                    resetZoom();
                } else {
                    if (zoomOut) {
                        if (MagicCameraView.scaleFact > scaleFactEnd)
                            MagicCameraView.scaleFact -= scaleStride;
                    } else {
                        if (MagicCameraView.scaleFact < scaleFactEnd)
                            MagicCameraView.scaleFact += scaleStride;
                    }
                    postDelayed(startZoomRunnable, ZOOM_INTERVAL);
                }
            }
        };

        // The first tick waits 3200 ms. Later ticks are spaced by ZOOM_INTERVAL.
        postDelayed(startZoomRunnable, 3200);
    }


    /**
     * Flags the loop to stop, drops any pending tick and clears MagicCameraView.enableHitchcock.
     * It can be called before startZoom, since removeCallbacks accepts a null runnable.
     */
    public void resetZoom() {
        isReset = true;
        removeCallbacks(startZoomRunnable);
        MagicCameraView.enableHitchcock = false;
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        ivClose.setOnClickListener(listener);
    }

    public void setOnStartClickListener(OnClickListener listener) {
        tvStartShooting.setOnClickListener(listener);
    }
}
