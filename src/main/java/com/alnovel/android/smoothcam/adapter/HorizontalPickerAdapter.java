/*
 * Backs a horizontal value picker built on a RecyclerView. The string list is padded with ITEM_NUM
 * - 1 blank cells on each side, so the first and last values can reach the middle. Each cell is a
 * tenth of the screen width: half the screen split into five. highlightItem records the
 * highlighted adapter position and refreshes it plus two neighbours on each side. Binding then
 * colors the highlighted value blue, its direct neighbours gray_line and every other cell
 * dark_line.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;

import java.util.List;

public class HorizontalPickerAdapter extends RecyclerView.Adapter<HorizontalPickerAdapter.ItemViewHolder> {
    public static final int ITEM_NUM = 5;
    
    private List<String> mList;
    private int mHighlight = -1;

    /**
     * Static, so getItemStdWidth works without an instance. A constructor must have run first, or
     * getItemStdWidth throws NullPointerException.
     */
    private static Context mContext;

    public HorizontalPickerAdapter(List<String> list, Context appContext) {
        mContext = appContext;
        mList = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item ,parent , false);
        v.getLayoutParams().width = getItemStdWidth();
        return new ItemViewHolder(v);
    }

    public static int getItemStdWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels / 2 / ITEM_NUM;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Example with ITEM_NUM 5 and three values: getItemCount gives 11 cells. Positions 0-3 and
        // 7-10 are blank, and positions 4-6 show list entries 0-2 through position - 4.
        if (position < ITEM_NUM - 1 || position > mList.size() + ITEM_NUM - 2 ) {
            holder.getTextView().setText("");
        } else {
            holder.getTextView().setText(String.valueOf(mList.get(position - ITEM_NUM + 1)));
        }
        // The range check keeps a highlighted blank padding cell from turning blue. That cell then
        // falls through to the neighbour or plain color.
        if (isSelected(position) && (position >= ITEM_NUM - 1 && position <= mList.size() + ITEM_NUM - 2)) {
            holder.getTextView().setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            if (Math.abs(mHighlight - position) == 1) {
                holder.getTextView().setTextColor(mContext.getResources().getColor(R.color.gray_line));
            } else {
                holder.getTextView().setTextColor(mContext.getResources().getColor(R.color.dark_line));
            }
        }
    }

    public String getListPositionInfo() {
        return mList.get(mHighlight - ITEM_NUM + 1);
    }

    //高亮当前Item
    public void highlightItem(int position) {
        int oldHighlight = mHighlight;
        mHighlight = position;
        // This five-cell window is refreshed, along with the previous highlight and its direct
        // neighbours when they lie outside it.
        for (int i = position - 2; i <= position + 2; ++i) {
            notifyItemChanged(i);//刷新
        }
        if (oldHighlight != -1) {
            for (int i = oldHighlight - 1; i <= oldHighlight + 1; ++i) {
                if (Math.abs(i - position) > 2) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    public boolean isSelected(int position) {
        return mHighlight == position;
    }

    @Override
    public int getItemCount() {
        return mList.size() + 2 * (ITEM_NUM - 1);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView mTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.item_value);
            mTextView.setTag(this);
        }

        public TextView getTextView() {
            return mTextView;
        }
    }
}
