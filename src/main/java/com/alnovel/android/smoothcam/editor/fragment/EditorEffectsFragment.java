/*
 * Shows a horizontal strip of nine filter thumbnails and applies the tapped one to the video.
 * onActivityCreated builds the list in initData, finds the RecyclerView and then calls initAdapter
 * to bind each VideoInfo. A tap stores the row's filter in type, forwards it to
 * VideoMainActivity.setEffects and redraws every row so the highlight moves.
 */
package com.alnovel.android.smoothcam.editor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.VideoMainActivity;

import java.util.ArrayList;
import java.util.List;

import utils.video.gpufilter.helper.MagicFilterType;
import utils.video.media.VideoInfo;

public class EditorEffectsFragment extends EditorBaseFragment {

    private RecyclerView mFiltersList;
    private String mSelectedFilter = null;
    private List<VideoInfo> imageList = new ArrayList<>();
    private VideoMainActivity activity;
    private BaseQuickAdapter adapter;
    /**
     * Filter that is currently highlighted. initAdapter sets it to NONE, so the first row is
     * marked until a tap changes it.
     */
    private MagicFilterType type;

    private void initAdapter() {
        type = MagicFilterType.NONE;
        adapter = new BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_effect, imageList) {
            @Override
            protected void convert(BaseViewHolder helper, final VideoInfo info) {
                // -1 is the ARGB int for opaque white, used for the names of unselected rows; the
                // selected row's name turns blue and its background view is shown.
                int Color = -1;
                if (type == info.type) {
                    helper.getView(R.id.view_background).setVisibility(View.VISIBLE);
                    Color = android.graphics.Color.parseColor("#02B9FF");
                } else {
                    helper.getView(R.id.view_background).setVisibility(View.GONE);
                }
                helper.setTextColor(R.id.name, Color);
                Glide.with(getActivity()).load(info.picture).into((ImageView) helper.getView(R.id.iv1));
                helper.setText(R.id.name, info.name);

                helper.getView(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = info.type;
                        activity.setEffects(info.type);
                        // A full rebind is needed because the previously selected row must also
                        // clear its highlight.
                        notifyDataSetChanged();
                    }
                });
            }
        };

        mFiltersList.setAdapter(adapter);
    }

    private void initData() {
        // Cleared first so repeated calls do not append a second set of entries.
        imageList.clear();
        MagicFilterType[] strA = {MagicFilterType.NONE, MagicFilterType.ANTIQUE, MagicFilterType.COOL, MagicFilterType.BRANNAN, MagicFilterType.FREUD, MagicFilterType.HUDSON, MagicFilterType.INKWELL, MagicFilterType.N1977, MagicFilterType.NASHVILLE};
        // Row order follows strA: row 0 is the no-filter entry, whose label comes from a string
        // resource, and rows 1 to 8 carry the fixed labels Ep1 to Ep8.
        imageList.add(new VideoInfo(getActivity().getResources().getString(R.string.video_editor_null), R.drawable.ic_0, strA[0]));
        imageList.add(new VideoInfo("Ep1", R.drawable.ic_1, strA[1]));
        imageList.add(new VideoInfo("Ep2", R.drawable.ic_2, strA[2]));
        imageList.add(new VideoInfo("Ep3", R.drawable.ic_3, strA[3]));
        imageList.add(new VideoInfo("Ep4", R.drawable.gainimademingzi, strA[4]));
        imageList.add(new VideoInfo("Ep5", R.drawable.ic_6, strA[5]));
        imageList.add(new VideoInfo("Ep6", R.drawable.ic_7, strA[6]));
        imageList.add(new VideoInfo("Ep7", R.drawable.ic_8, strA[7]));
        imageList.add(new VideoInfo("Ep8", R.drawable.ic_9, strA[8]));

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_effects;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before initAdapter so the adapter starts with the full list, and activity
        // must be set before any tap because the click handler calls it.
        initData();
        activity = (VideoMainActivity) getActivity();
        mFiltersList = (RecyclerView) findViewById(R.id.recycler_effects);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mFiltersList.setLayoutManager(layoutManager);
        initAdapter();
    }


}
