/*
 * Lists language names with a check box marking one choice. setLanguageList installs the list and
 * preselects the given language, falling back to the first entry when it is absent. Clicking a
 * different row reports its name through ChoseLanguageListener, moves the selection index and
 * refreshes the previously and newly checked rows.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private List<String> mLanguageList = new ArrayList<>();
    private Context mContext;
    /**
     * Stays -1 until a list is set, so no row is checked before setLanguageList.
     */
    private int mSelectPosition = -1;
    private ChoseLanguageListener mListener;

    public LanguageAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext ).inflate(R.layout.item_language_view, parent, false);
        LanguageViewHolder viewHolder = new LanguageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, final int position) {
        holder.mItemTextTv.setText(mLanguageList.get(position));
        holder.checkBox.setChecked(mSelectPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already checked does nothing, so the listener is never
                // told about the current language again.
                if (mSelectPosition == position) {
                    return;
                }
                // A listener must be registered with setOnChoseLanguageListener before a different
                // row is clicked, because it is called without a null check.
                mListener.onChoseLanguage(mLanguageList.get(position));
                notifyItemChanged(mSelectPosition);
                mSelectPosition = position;
                notifyItemChanged(position);
            }
        });

    }

    public void setLanguageList(List<String> languageList, String language) {
        // A null list is ignored, and the current list and selection stay as they were.
        if (languageList == null) {
            return;
        }
        mLanguageList = languageList;
        // Example: for the list [en, fr] and language "fr", indexOf gives 1. For "de" it gives -1,
        // so selection falls back to 0.
        mSelectPosition = languageList.indexOf(language) == -1 ? 0 : languageList.indexOf(language);
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return mLanguageList.size();
    }

    public void setOnChoseLanguageListener(ChoseLanguageListener listener) {
        mListener = listener;
    }

    public interface ChoseLanguageListener {
        void onChoseLanguage(String language);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView mItemTextTv;
        private CheckBox checkBox;

        LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemTextTv = itemView.findViewById(R.id.item_title_view);
            checkBox = itemView.findViewById(R.id.cb_check);
            // The check box only shows state. Clicks go to the row's listener, which owns the
            // selection index.
            checkBox.setClickable(false);
        }
    }
}
