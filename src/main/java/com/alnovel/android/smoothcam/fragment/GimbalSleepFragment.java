package com.alnovel.android.smoothcam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.CameraActivity;

/**
 * Full-screen notice over the camera screen while the gimbal sleeps: how to wake it. Its text turns
 * with the phone (onOrientationChanged, 0 portrait, 90 landscape).
 */
public class GimbalSleepFragment extends Fragment {
    private View content;
    private int angle;

    public GimbalSleepFragment() {
    }

    /**
     * @param activity the camera screen it is shown over (it puts the fragment in rl_root)
     */
    public GimbalSleepFragment(CameraActivity activity) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gimbal_sleep, container, false);
        content = root.findViewById(R.id.ll_sleep_content);
        content.setRotation(angle);
        // The notice covers the preview and takes its touches.
        root.setOnClickListener(v -> {
        });
        return root;
    }

    public void onOrientationChanged(int angle) {
        this.angle = angle;
        if (content != null) {
            content.animate().rotation(angle);
        }
    }
}
