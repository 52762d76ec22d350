/*
 * A horizontal carousel layout: all items have the size of the first one, sit side by side with
 * itemSpace between them, and the list scrolls so that any item can stand in the middle (the
 * first and last ones too). The item nearest the middle is the current one. Subclasses style
 * each item by its distance from the middle (setItemViewProperty). smoothScrollToPosition slides
 * to an item and tells the OnSmoothScrollListener which one.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {
    private final int itemSpace;
    /** Scroll position in pixels: item i is in the middle when offset == i * interval. */
    private float offset;
    private int itemWidth;
    private int itemHeight;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private OnSmoothScrollListener onSmoothScrollListener;

    protected ViewPagerLayoutManager(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    /**
     * Styles a laid-out item. distance is its centre's distance from the middle in items
     * (0 = in the middle, 1 = one item to the right, -1 to the left).
     */
    protected abstract void setItemViewProperty(View itemView, float distance);

    public void setOnSmoothScrollListener(OnSmoothScrollListener onSmoothScrollListener) {
        this.onSmoothScrollListener = onSmoothScrollListener;
    }

    /** The item nearest the middle. */
    public int getCurrentPosition() {
        int count = getItemCount();
        if (count == 0) {
            return 0;
        }
        int interval = interval();
        int pos = interval <= 0 ? 0 : Math.round(offset / interval);
        return Math.max(0, Math.min(count - 1, pos));
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (itemWidth == 0 || state.didStructureChange()) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            recycler.recycleView(first);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = (float) pendingPosition * interval();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        offset = clampOffset(offset, state.getItemCount());
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        float target = clampOffset(offset + dx, state.getItemCount());
        int consumed = Math.round(target - offset);
        offset = target;
        fill(recycler, state.getItemCount());
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0 || position >= state.getItemCount()) {
            return;
        }
        int dx = Math.round(position * (float) interval() - offset);
        if (dx != 0) {
            recyclerView.smoothScrollBy(dx, 0);
        }
        if (onSmoothScrollListener != null) {
            onSmoothScrollListener.onSmoothScroll(position);
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // The other orientation's cards have another size: measure again on the next layout,
        // keeping the current item in the middle.
        pendingPosition = getCurrentPosition();
        itemWidth = 0;
        removeAllViews();
    }

    private int interval() {
        return itemWidth + itemSpace;
    }

    private float clampOffset(float value, int count) {
        return Math.max(0, Math.min(value, (float) (count - 1) * interval()));
    }

    /** Lays out the items that reach into the visible width; the others go back to the recycler. */
    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int interval = interval();
        if (interval <= 0) {
            return;
        }
        int middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
        for (int i = 0; i < count; i++) {
            float centre = middle + i * interval - offset;
            int left = Math.round(centre - itemWidth / 2f);
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
            setItemViewProperty(view, (centre - middle) / interval);
        }
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    public interface OnSmoothScrollListener {
        void onSmoothScroll(int position);
    }
}
