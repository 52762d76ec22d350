/*
 * An ObservableList callback for callers that only care that the list changed: every change
 * notification (whole list, range changed, inserted, moved, removed) is passed to onChanged.
 */
package com.alnovel.android.smoothcam.databinding;

import androidx.databinding.ObservableList;

public abstract class SimpleOnListChangedCallback<T extends ObservableList> extends ObservableList.OnListChangedCallback<T> {

    @Override
    public void onItemRangeChanged(T sender, int positionStart, int itemCount) {
        onChanged(sender);
    }

    @Override
    public void onItemRangeInserted(T sender, int positionStart, int itemCount) {
        onChanged(sender);
    }

    @Override
    public void onItemRangeMoved(T sender, int fromPosition, int toPosition, int itemCount) {
        onChanged(sender);
    }

    @Override
    public void onItemRangeRemoved(T sender, int positionStart, int itemCount) {
        onChanged(sender);
    }
}
