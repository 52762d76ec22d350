/*
 * Shows the host activity's clips as a horizontal strip where the user can select, reorder by
 * long-press drag, delete, append and edit them. Every change is written straight into
 * VideoMainActivity's infoList and its current clip (activity.info). After each change the
 * fragment calls activity.changeVideo() and refreshes the adapter, so the numbers, the highlight
 * and the add button follow. Appending opens VideoChooseActivity and editing opens
 * VideoEditorActivity, both for a result. onActivityResult tells the two results apart by request
 * code.
 */
package com.alnovel.android.smoothcam.editor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.VideoChooseActivity;
import com.alnovel.android.smoothcam.activity.VideoEditorActivity;
import com.alnovel.android.smoothcam.activity.VideoMainActivity;
import com.alnovel.android.smoothcam.editor.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

import utils.io.FileUtil;
import utils.video.media.VideoInfo;

public class EditorVideoFragment extends EditorBaseFragment {

    private static final String TAG = "EditorVideoFragment";

    /**
     * Draggable adapter that renders activity.infoList; it is built in initRecycler, which runs
     * from onActivityCreated.
     */
    private BaseItemDraggableAdapter baseQuickAdapter;

    /**
     * Host activity, set in onActivityCreated; its infoList is the ordered clip list and its info
     * is the clip currently selected.
     */
    private VideoMainActivity activity;

    private RecyclerView recycler_video;
    private TextView tv_editor;
    /**
     * Request code for VideoChooseActivity. onActivityResult tells results apart by comparing
     * against this and editorRequest, so the two values must differ.
     */
    private int requestCode1 = 1;
    private int editorRequest = 2;
    /**
     * Holds the outputs from the editor, so deleteEditedVideo can remove them later (files added
     * through the chooser are the user's own and stay).
     */
    private ArrayList<String> mEditedVideoPathList; // 视频编辑之后的地址

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_video;
    }

    /**
     * Deletes every path the editor has returned so far. The list is created in onActivityCreated,
     * so calling this earlier throws NullPointerException; the isEmpty check only skips an empty
     * loop.
     */
    public void deleteEditedVideo() {
        if (!mEditedVideoPathList.isEmpty()) {
            for (String s : mEditedVideoPathList) {
                FileUtil.deleteFile(s);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is a VideoMainActivity, and any other host throws ClassCastException;
        // it must be set before initRecycler, which reads activity.infoList.
        activity = (VideoMainActivity) getActivity();

        recycler_video = (RecyclerView) findViewById(R.id.recycler_video);
        tv_editor = (TextView) findViewById(R.id.tv_editor);

        tv_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current clip's path under "VideoPath"; the edited file comes back
                // under the same key with editorRequest.
                Intent intent = new Intent(getActivity(), VideoEditorActivity.class);
                intent.putExtra("VideoPath", activity.info.path);
                startActivityForResult(intent, editorRequest);
            }
        });

        initRecycler();

        // Created after initRecycler, which never touches it.
        mEditedVideoPathList = new ArrayList<>();
    }


    private void initRecycler() {
        baseQuickAdapter = new BaseItemDraggableAdapter<VideoInfo, BaseViewHolder>(R.layout.item_editor_video, activity.infoList) {
            @Override
            protected void convert(BaseViewHolder holder, VideoInfo item) {
                // Shows a 1-based number: adapter position 0 displays "1".
                holder.setText(R.id.tv_number, (holder.getAdapterPosition() + 1) + "");
                Glide.with(getActivity()).load(item.path).into((ImageView) holder.getView(R.id.iv_cover));

                // Highlights only the item whose uuid matches the current clip, so changing
                // activity.info takes a full refresh to move the highlight.
                if (item.uuid == activity.info.uuid) {
                    holder.setVisible(R.id.view_background, true);
                } else {
                    holder.setVisible(R.id.view_background, false);
                }
                // The position is read when the item binds: with three clips, only position 2 gets
                // icon_tianjiashipin and the others get icon_zhuangchang. Reordering or deleting
                // therefore needs a full re-bind to move that icon.
                holder.setBackgroundRes(R.id.iv_right, holder.getAdapterPosition() == activity.infoList.size() - 1 ? R.drawable.icon_tianjiashipin : R.drawable.icon_zhuangchang);
                holder.getView(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the position again at tap time, so only the item that is last
                        // right now opens the chooser.
                        if (holder.getAdapterPosition() == activity.infoList.size() - 1) {
                            //添加视频按钮跳转视频添加activty
                            Intent intent = new Intent(activity, VideoChooseActivity.class);
                            startActivityForResult(intent, requestCode1);
                        }
                    }
                });

                //删除视频按钮
                holder.getView(R.id.iv_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At least one clip always remains; tapping delete on the only clip offers
                        // to leave the editor instead.
                        if (activity.infoList.size() != 1) {
                            notifyItemRemoved(holder.getAdapterPosition());
                            activity.infoList.remove(item);
                            // If the removed clip was the current one, the first remaining clip
                            // becomes current: deleting A from [A, B, C] while A is selected makes
                            // B current.
                            if (item.uuid == activity.info.uuid) {
                                activity.info = activity.infoList.get(0);
                            }

                            List<String> list = new ArrayList<>();
                            for (VideoInfo i : activity.infoList) {
                                list.add(i.path);
                            }

                            // Tells the activity the clip list changed, then re-binds every item
                            // so the numbers and the last-item button match.
                            activity.changeVideo();
                            notifyDataSetChanged();
                        } else {
                            setDialog();
                        }

                    }
                });
            }
        };
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A tap makes that clip current; the full refresh moves the highlight to it.
        BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                activity.info = activity.infoList.get(position);
                baseQuickAdapter.notifyDataSetChanged();
            }
        };
        OnItemDragListener onItemDragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // The dragged clip becomes current as soon as the drag starts.
                activity.info = activity.infoList.get(pos);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                List<String> list = new ArrayList<>();
                for (VideoInfo i : activity.infoList) {
                    list.add(i.path);
                }
                // At drag end the activity is told through changeVideo, and all items re-bind so
                // the numbers and the add button follow the new order.
                activity.changeVideo();
                baseQuickAdapter.notifyDataSetChanged();
            }
        };
        ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(baseQuickAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(recycler_video);
        // Dragging runs through the ItemTouchHelper attached to recycler_video above and starts on
        // a long press.
        baseQuickAdapter.enableDragItem(mItemTouchHelper);
        baseQuickAdapter.setOnItemClickListener(onItemClickListener);
        baseQuickAdapter.setOnItemDragListener(onItemDragListener);
        baseQuickAdapter.setToggleDragOnLongPress(true);
        recycler_video.setLayoutManager(linearLayoutManager);
        recycler_video.setAdapter(baseQuickAdapter);
    }

    /**
     * Asks before leaving: the positive button finishes the host activity, and the negative button
     * has no listener, so it only dismisses the dialog.
     */
    private void setDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.video_editor_back);
        builder.setPositiveButton(R.string.video_editor_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.video_editor_quxiao, null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooser result: the file is appended to the activity's clips.
        if (requestCode == requestCode1) {
            // A cancelled chooser returns here, so nothing changes and the refresh at the end is
            // skipped.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // The chooser returns its file under the same "VideoPath" key used for the editor.
            String path = data.getStringExtra("VideoPath");
            activity.addVideoPath(path);
        } else {
            // Any unknown request code, or an editor result that is not OK, returns without
            // refreshing.
            if (requestCode != editorRequest || resultCode != Activity.RESULT_OK) {
                return;
            }
            // Rebuilds the list in the same order, swapping only the current clip for a VideoInfo
            // read from the edited file. That info gets a fresh uuid and becomes activity.info, so
            // the highlight follows the new clip.
            List<VideoInfo> list = new ArrayList<>();
            for (VideoInfo videoInfo : activity.infoList) {
                if (videoInfo.uuid == activity.info.uuid) {
                    String path = data.getStringExtra("VideoPath");
                    // Recorded so deleteEditedVideo can remove this output later.
                    mEditedVideoPathList.add(path);
                    activity.output4 = path;
                    activity.info = VideoUtils.getVideoInfo(activity.output4);
                    list.add(activity.info);
                } else {
                    list.add(videoInfo);
                }
            }
            // Refills the existing list in place, so the activity's infoList stays the same
            // object.
            activity.infoList.clear();
            activity.infoList.addAll(list);
            activity.changeVideo();
        }
        // Reached only after a successful chooser or editor result.
        baseQuickAdapter.notifyDataSetChanged();
    }
}
