/*
 * Builds every detail row once, in the constructor, by reading the file at the given path, and the
 * list never changes afterwards. Rows follow a fixed order of name, time, resolution, duration,
 * size and folder, and any row whose value cannot be read is skipped. Each row is drawn through
 * the ItemMediaInfoBinding layout's photoinfo variable.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.databinding.ItemMediaInfoBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The details of one photo or video file, one row each: name, time, resolution, duration (videos),
 * size and folder. A file that does not exist shows only its name and folder.
 */
public class MediaInfoAdapter extends RecyclerView.Adapter<MediaInfoAdapter.ViewHolder> {

    /**
     * Checked against the lowercased path; any other suffix is treated as a video.
     */
    private static final String[] PICTURE_SUFFIXES = {".jpg", ".jpeg", ".bmp", ".png", ".gif"};

    private final List<PhotoInfo> infos = new ArrayList<>();

    /**
     * Reads the file and its metadata on the calling thread, so building the adapter does I/O
     * there.
     */
    public MediaInfoAdapter(Context context, String path) {
        File file = new File(path);
        infos.add(new PhotoInfo(context.getString(R.string.media_info_name), file.getName()));
        if (file.isFile()) {
            // Locale.US keeps the digits ASCII whatever the phone's language is.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));
            infos.add(new PhotoInfo(context.getString(R.string.media_info_time), time));
            if (isPicture(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header. decodeStream then returns no bitmap but fills in
                // outWidth and outHeight.
                options.inJustDecodeBounds = true;
                try (FileInputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    // Unreadable: the resolution row is left out.
                }
                // The sizes stay at -1 when the decode failed, so no row is added.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    infos.add(new PhotoInfo(context.getString(R.string.media_info_resolution), options.outWidth + "x" + options.outHeight));
                }
            } else {
                addVideoInfo(context, path);
            }
            infos.add(new PhotoInfo(context.getString(R.string.media_info_size), formatSize(file.length())));
        }
        // getParent() is null for a path with no folder part, and the row then shows null.
        infos.add(new PhotoInfo(context.getString(R.string.media_info_path), file.getParent()));
    }

    /**
     * Adds the resolution row, swapped for rotated clips, and the duration row. Any runtime
     * failure ends the method quietly, but rows added before the failure are kept.
     */
    private void addVideoInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Throws IllegalArgumentException for a path it cannot open, which the catch below
            // handles.
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (width != null && height != null) {
                // A clip shot in portrait is stored turned by 90 degrees; show it as it plays.
                boolean turned = "90".equals(rotation) || "270".equals(rotation);
                infos.add(new PhotoInfo(context.getString(R.string.media_info_resolution),
                        turned ? height + "x" + width : width + "x" + height));
            }
            if (duration != null) {
                // A duration that is not a number throws NumberFormatException and is caught. The
                // resolution row added above stays.
                infos.add(new PhotoInfo(context.getString(R.string.media_info_duration), formatDuration(Long.parseLong(duration))));
            }
        } catch (RuntimeException e) {
            // Not a readable video: its resolution and duration are left out.
        } finally {
            try {
                // Released in every case, and any failure while releasing is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isPicture(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String suffix : PICTURE_SUFFIXES) {
            if (lower.endsWith(suffix)) return true;
        }
        return false;
    }

    /** "512 B", "1.5 KB", "2.25 MB", "1.02 GB" (1 KB = 1024 B). */
    static String formatSize(long bytes) {
        // Under 1 KB the exact byte count is shown, for example "512 B".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double value = bytes;
        int unit = -1;
        // Divides by 1024 until the value is under 1024 or GB is reached. For example, 1536
        // becomes "1.5 KB" and 2359296 becomes "2.25 MB", while 5 TB stays as "5120 GB".
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        String text = String.format(Locale.US, "%.2f", value);
        // Since %.2f always gives two decimals, this strips trailing zeros and then a bare dot:
        // "1.50" becomes "1.5" and "2.00" becomes "2".
        text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        return text + " " + units[unit];
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    static String formatDuration(long ms) {
        // Rounds to the nearest second, so 59600 ms becomes 60 s and shows as "01:00".
        long seconds = Math.round(ms / 1000.0);
        // For example, 3725 s gives h=1, m=2, s=5 and shows as "1:02:05".
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemMediaInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binding.setPhotoinfo(infos.get(position));
        // Binds at once rather than on the next frame, so a reused row never shows the previous
        // row's values.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemMediaInfoBinding binding;

        ViewHolder(ItemMediaInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /** One row: what it is and its value. */
    public static class PhotoInfo {
        private final String name;
        private final String value;

        PhotoInfo(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
