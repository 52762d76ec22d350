/*
 * Each page keeps its files in medias and the chosen paths in selected. loadMedia refills both on
 * every resume, and refresh redraws the grid and the empty text from them. Pages reach one another
 * only through MediaEvent on EventBus, which each page receives from onCreate to onDestroy. The
 * host is reached through the callback, which receives the deleted paths. The page stays
 * registered after its view is gone, so the view fields are nulled in onDestroyView and refresh
 * checks them.
 */
package com.alnovel.android.smoothcam.fragment.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.MediaInfoActivity;
import com.alnovel.android.smoothcam.activity.PlaySlidePictureActivity;
import com.alnovel.android.smoothcam.activity.VideoMainActivity;
import com.alnovel.android.smoothcam.bean.AlbumPhotoBean;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.event.MediaEvent;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.io.MediaScanner;
import utils.sys.ToastUtil;

/**
 * One album page: all media (type 1), pictures (2) or videos (3) of the output folder, newest
 * first, as a grid. A tap opens a picture in the viewer or a video in the editor; a long press
 * shows the file's details. In manage mode (MediaEvent(true/false) from the host) taps select
 * files, and MediaEvent(1) deletes the selection; the host hears 13 (something selected), 17
 * (nothing selected) and 5 (manage mode over), and removeCallback gets the deleted paths.
 */
public class MediaFragment extends Fragment {

    public static final int TYPE_ALL = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_VIDEO = 3;
    /**
     * Request code for the picture viewer, matched in onActivityResult.
     */
    private static final int REQUEST_PLAY_PICTURE = 1;
    /** PlaySlidePictureActivity's result when it deleted the picture in "curItemPath". */
    private static final int RESULT_PICTURE_DELETED = 2;
    private static final int GRID_COLUMNS = 3;

    private static final String ARG_TYPE = "type";

    /**
     * Read again from the arguments in onCreate, so it survives the page being recreated.
     */
    private int type;
    /**
     * Comes from the two-argument constructor, or else is taken in onCreate from a parent fragment
     * or activity that implements the interface. It may stay null, and every use checks for that.
     */
    private MediaRemoveCallback callback;
    private final List<AlbumPhotoBean> medias = new ArrayList<>();
    /**
     * Holds paths rather than items, so a selection survives a reload as long as its file still
     * exists.
     */
    private final List<String> selected = new ArrayList<>();
    /**
     * True while taps select files instead of opening them; check marks show only then.
     */
    private boolean manage;
    private MediaAdapter adapter;
    private TextView tvEmpty;

    public interface MediaRemoveCallback {
        void removeCallback(ArrayList<String> paths);
    }

    /** For the system restoring a page: the type comes back from the arguments, the host is the callback. */
    public MediaFragment() {
    }

    /**
     * The type goes into the arguments as well as the field, because onCreate reads it back from
     * the arguments.
     */
    public MediaFragment(int type, MediaRemoveCallback callback) {
        this.type = type;
        this.callback = callback;
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TYPE, type);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = requireArguments().getInt(ARG_TYPE);
        // A page inside another fragment reports to that fragment, otherwise to its activity.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (callback == null && host instanceof MediaRemoveCallback) {
            callback = (MediaRemoveCallback) host;
        }
        // Registered for the page's whole life, not only while its view exists, so manage-mode
        // changes reach pages that are off screen.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        RecyclerView rvMedia = view.findViewById(R.id.rv_media);
        tvEmpty = view.findViewById(R.id.tv_empty);
        rvMedia.setLayoutManager(new GridLayoutManager(getContext(), GRID_COLUMNS));
        adapter = new MediaAdapter();
        rvMedia.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera and the viewer may have added or removed files meanwhile.
        loadMedia();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events may still arrive after this; refresh then sees null and only the lists change.
        adapter = null;
        tvEmpty = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadMedia() {
        List<AlbumPhotoBean> list;
        // TYPE_ALL and any unknown type list all media.
        switch (type) {
            case TYPE_PICTURE:
                list = CameraConstants.getPicBean(getContext());
                break;
            case TYPE_VIDEO:
                list = CameraConstants.getVideoBean(getContext());
                break;
            default:
                list = CameraConstants.getAllMediaFiles(getContext());
                break;
        }
        medias.clear();
        medias.addAll(list);
        List<String> paths = new ArrayList<>();
        for (AlbumPhotoBean bean : medias) {
            paths.add(bean.getFilePath());
        }
        // Drops selections whose file is gone: with {a, b} selected and b deleted elsewhere, {a}
        // remains.
        selected.retainAll(paths);
        refresh();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(medias.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Drops the given files from this page (they were deleted on this page or another). */
    public void removeMediaByName(ArrayList<String> paths) {
        // Walks backwards so that a removal does not shift the items not yet checked. With [a, b,
        // c] and paths {a, b}, index 2 keeps c, 1 removes b and 0 removes a.
        for (int i = medias.size() - 1; i >= 0; i--) {
            if (paths.contains(medias.get(i).getFilePath())) {
                medias.remove(i);
            }
        }
        selected.removeAll(paths);
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(MediaEvent event) {
        // Code 1 asks to delete the selection, code 0 (the boolean form) opens or closes manage
        // mode, code 5 (manage mode over) closes it; 13 and 17 are for the host screen.
        if (event.getDelete() == 1) {
            deleteSelected();
        } else if (event.getDelete() == 5) {
            // A page deleted its selection: every page leaves manage mode with the host.
            manage = false;
            selected.clear();
            refresh();
        } else if (event.getDelete() == 0) {
            manage = event.isOpenManager();
            if (!manage) {
                selected.clear();
            }
            refresh();
        }
    }

    private void toggle(AlbumPhotoBean bean) {
        // Posts only when the selection flips between empty and non-empty: the first pick posts
        // 13, further picks post nothing, and removing the last pick posts 17.
        boolean wasEmpty = selected.isEmpty();
        // remove returns false when the path was not selected, and the path is then added.
        if (!selected.remove(bean.getFilePath())) {
            selected.add(bean.getFilePath());
        }
        if (wasEmpty != selected.isEmpty()) {
            EventBus.getDefault().post(new MediaEvent(selected.isEmpty() ? 17 : 13));
        }
        refresh();
    }

    private void deleteSelected() {
        // With nothing selected, the request is ignored and manage mode stays on.
        if (selected.isEmpty() || getContext() == null) {
            return;
        }
        ArrayList<String> removed = new ArrayList<>();
        for (String path : selected) {
            // Only files that were actually deleted go into removed; a failed file stays on disk
            // and in the list.
            if (MediaScanner.getInstance(getContext()).deleteFile(path)) {
                removed.add(path);
            }
        }
        // The success toast shows only when every selected file was deleted, but a partial failure
        // still ends manage mode.
        boolean allRemoved = removed.size() == selected.size();
        selected.clear();
        manage = false;
        if (allRemoved) {
            ToastUtil.show(getContext(), R.string.delete_success);
        }
        // Posted on the main thread to main-thread subscribers, so every registered page, this one
        // included, leaves manage mode before the lines below run.
        EventBus.getDefault().post(new MediaEvent(5));
        removeMediaByName(removed);
        if (callback != null) {
            // The host gets the deleted paths to drop them from its other pages.
            callback.removeCallback(removed);
        }
    }

    private void open(AlbumPhotoBean bean) {
        // Items without a video duration are treated as pictures.
        if (bean.getVideoDuration() == null) {
            Intent intent = new Intent(getContext(), PlaySlidePictureActivity.class);
            intent.putExtra("path", bean.getFilePath());
            // Started for a result, so a deletion made in the viewer is reported back.
            startActivityForResult(intent, REQUEST_PLAY_PICTURE);
        } else {
            Intent intent = new Intent(getContext(), VideoMainActivity.class);
            intent.putExtra("videoPath", bean.getFilePath());
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This page reloads in onResume, which follows this call; the callback lets the host drop
        // the file from its other pages.
        if (requestCode == REQUEST_PLAY_PICTURE && resultCode == RESULT_PICTURE_DELETED && data != null
                && data.getStringExtra("curItemPath") != null && callback != null) {
            ArrayList<String> removed = new ArrayList<>();
            removed.add(data.getStringExtra("curItemPath"));
            callback.removeCallback(removed);
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            final AlbumPhotoBean bean = medias.get(position);
            // centerCrop fills the grid cell; Glide ties the thumbnail load to this fragment.
            Glide.with(MediaFragment.this).load(new File(bean.getFilePath())).centerCrop().into(holder.ivMedia);
            holder.tvDate.setText(bean.getFormatDate());
            holder.tvDuration.setVisibility(bean.getVideoDuration() == null ? View.GONE : View.VISIBLE);
            holder.tvDuration.setText(bean.getVideoDuration());
            holder.ivSelect.setVisibility(manage ? View.VISIBLE : View.GONE);
            // The check mark's selected state follows the selection by path.
            holder.ivSelect.setSelected(selected.contains(bean.getFilePath()));
            // Listeners are set again on each bind, so a recycled holder acts on the bean it shows
            // now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // manage is read at tap time, so the current mode decides between selecting
                    // and opening.
                    if (manage) {
                        toggle(bean);
                    } else {
                        open(bean);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the details both in and out of manage mode.
                    Intent intent = new Intent(getContext(), MediaInfoActivity.class);
                    intent.putExtra("path", bean.getFilePath());
                    startActivity(intent);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return medias.size();
        }
    }

    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView ivMedia;
        final ImageView ivSelect;
        final TextView tvDate;
        final TextView tvDuration;

        MediaHolder(View itemView) {
            super(itemView);
            ivMedia = itemView.findViewById(R.id.iv_media);
            ivSelect = itemView.findViewById(R.id.iv_select);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
