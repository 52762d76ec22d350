/*
 * Lets the user style the overlay text on the video: a seek bar sets the text's transparency and a
 * ColorSeekBar sets its color, and both are applied to activity.gifLayout. onActivityCreated looks
 * up the views in the host activity, attaches both listeners, gives the RecyclerView a horizontal
 * layout and loads ten drawable ids into list.
 */
package com.alnovel.android.smoothcam.editor.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.VideoMainActivity;
import com.alnovel.android.smoothcam.editor.view.ColorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EditorTextFragment extends EditorBaseFragment {

    private RecyclerView mFiltersList;
    private BaseQuickAdapter baseQuickAdapter;
    /**
     * Drawable resource ids, in the order initData adds them.
     */
    private List<Integer> list = new ArrayList<>();
    private VideoMainActivity activity;
    private ColorSeekBar colorSeekBar;
    private LinearLayout llSeekbar;

    private void initAdapter() {
    }

    private void initData() {
        list.add(R.drawable.icon_text_xuanzhong);
        list.add(R.drawable.img_denied);
        list.add(R.drawable.img_meishi);
        list.add(R.drawable.img_mylove);
        list.add(R.drawable.img_the);
        list.add(R.drawable.img_time);
        list.add(R.drawable.img_xiatian);
        list.add(R.drawable.img_xihuan);
        list.add(R.drawable.img_xunzhao);
        list.add(R.drawable.img_zhoumo);
    }

    private int Volume = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_text;
    }

    private TextView tvSeekbar;
    private SeekBar seekBar;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before either listener fires, because both reach gifLayout through
        // it.
        activity = (VideoMainActivity) getActivity();
        mFiltersList = (RecyclerView) findViewById(R.id.recycler_text);
        llSeekbar = (LinearLayout) findViewById(R.id.ll_seekbar);
        colorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar);
        tvSeekbar = (TextView) findViewById(R.id.tv_seekbar);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scales progress from 0–100 to 0–255, multiplying before dividing so integer
                // division keeps precision. For example, 40 gives 10200 / 100 = 102, and the text
                // alpha becomes 255 − 102 = 153, so a higher setting makes the text more
                // transparent.
                progress = progress * 255 / 100;
                activity.gifLayout.setTextAlpha(255 - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mFiltersList.setLayoutManager(layoutManager);
        initData();
        initAdapter();
        mFiltersList.setAdapter(baseQuickAdapter);

        colorSeekBar.setOnChooseListener(new ColorSeekBar.ChooseListener() {
            @Override
            public void choose(String name) {
                // The listener supplies a color string, which Color.parseColor turns into an int;
                // parseColor throws IllegalArgumentException for a string it cannot parse.
                activity.gifLayout.setTextColor(android.graphics.Color.parseColor(name));
            }
        });
    }
}
