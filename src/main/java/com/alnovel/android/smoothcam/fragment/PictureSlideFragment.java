/*
 * Shows one picture file in a zoomable view, as a page that the picture viewer builds through
 * newInstance. The path travels in the fragment arguments, so a page that the system recreates
 * still finds its file.
 */
package com.alnovel.android.smoothcam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.view.PhotoView;
import com.bumptech.glide.Glide;

import java.io.File;

/** One page of the picture viewer: the picture file given to newInstance, zoomable. */
public class PictureSlideFragment extends Fragment {
    private static final String ARG_PATH = "path";

    /**
     * The path goes in the arguments rather than a field, so it survives the fragment being
     * destroyed and restored.
     */
    public static PictureSlideFragment newInstance(String path) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_picture_slide, container, false);
        PhotoView photoView = root.findViewById(R.id.photo_view);
        photoView.enable();
        // With no arguments or no path, the view stays empty. Glide ties the load of the file to
        // this fragment's lifecycle.
        String path = getArguments() == null ? null : getArguments().getString(ARG_PATH);
        if (path != null) {
            Glide.with(this).load(new File(path)).into(photoView);
        }
        return root;
    }
}
