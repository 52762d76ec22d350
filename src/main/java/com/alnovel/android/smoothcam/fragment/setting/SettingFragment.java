/*
 * Shows the app version and the size of the app's cache folder in megabytes, and empties that
 * folder when the clear row is tapped. onCreateView fills the version, keeps the cache TextView in
 * tvCache, and calls showCacheSize both at creation and after each clear, so the shown size
 * follows the delete. size and delete each walk the folder tree recursively.
 */
package com.alnovel.android.smoothcam.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovel.android.smoothcam.BuildConfig;
import com.alnovel.android.smoothcam.R;

import java.io.File;
import java.util.Locale;

import utils.sys.ToastUtil;

/**
 * The app settings shown in place of the "me" list: the app version and the app's cache, which
 * can be cleared.
 */
public class SettingFragment extends Fragment {

    private TextView tvCache;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ((TextView) view.findViewById(R.id.tv_version)).setText(BuildConfig.VERSION_NAME);
        tvCache = view.findViewById(R.id.tv_cache);
        view.findViewById(R.id.ll_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With false, the cache folder itself stays and only what it holds is removed.
                delete(requireContext().getCacheDir(), false);
                ToastUtil.show(requireContext(), R.string.cache_cleared);
                showCacheSize();
            }
        });
        showCacheSize();
        return view;
    }

    private void showCacheSize() {
        long bytes = size(requireContext().getCacheDir());
        // For example, 3,670,016 bytes / 1,048,576 gives 3.5, shown as "3.5 MB"; Locale.US keeps
        // the decimal point a dot in every language.
        tvCache.setText(String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0)));
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable path, so a file counts its length
        // and anything else counts 0.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /** Deletes what the folder holds (and the folder itself when self is true). */
    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child's own contents are removed first, because File.delete only removes a
                // directory once it is empty.
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
