/*
 * Base class for the editor tab fragments. Each subclass names its layout through getLayoutId, and
 * onCreateView inflates that layout and keeps it in mContentView.
 */
package com.alnovel.android.smoothcam.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class EditorBaseFragment extends Fragment {

    public View mContentView;

    protected abstract int getLayoutId();

    /**
     * Searches the host activity's whole view tree, not mContentView, so it only finds views once
     * the fragment's view is attached to the activity.
     */
    public <T extends View> T findViewById(int resourceId) {
        return getActivity().findViewById(resourceId);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(getLayoutId(), container, false);
        return mContentView;
    }

}
