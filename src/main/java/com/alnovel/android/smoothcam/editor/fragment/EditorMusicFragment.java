/*
 * Lists built-in and user-picked music for the video, and controls the music volume and a solo
 * toggle. On activity creation it binds the slider and the checkbox. initData then makes sure nine
 * bundled tracks exist as files in the app's files directory, copying any missing ones from raw
 * resources, and builds the rows that MusicAdapter shows. The path field holds the selected track
 * id: MusicClickListener sets it and the adapter compares against it to decide the highlight. A
 * file picked in VideoMusicActivity comes back through onActivityResult.
 */
package com.alnovel.android.smoothcam.editor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.activity.VideoMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import utils.video.media.VideoInfo;

public class EditorMusicFragment extends EditorBaseFragment {

    private RecyclerView mFiltersList;
    VideoMainActivity activity;
    private List<VideoInfo> objects;
    private BaseQuickAdapter baseQuickAdapter;
    /**
     * Same request code 0 that MusicClickListener passes to startActivityForResult, so
     * onActivityResult recognises the picker's reply.
     */
    private static final int REQUEST_CODE_PICK_AUDIO_MIX_FILE = 0;


    /**
     * Returns true once m1 to m9 all exist; otherwise it copies the missing ones and calls itself
     * again to re-check. Each pass appends all nine paths in order, so paths.get(0) to get(8) map
     * to m1 to m9 as initData expects.
     */
    private boolean checkBuildInMusic() {
        if (getActivity() == null) {
            return false;
        }
        File musicDir = getActivity().getFilesDir();
        ArrayList<File> filesToFill = new ArrayList<>();
        ArrayList<String> musicFiles = new ArrayList<>();
        // i runs from 1 to 9, giving the names m1 to m9.
        for (int i = 1; i < 10; i++) {
            musicFiles.add("m" + i);

        }
        for (int i = 0; i < musicFiles.size(); i++) {
            File musicFile = new File(musicDir, musicFiles.get(i));
            paths.add(musicFile.getAbsolutePath());
            if (!musicFile.exists()) {
                filesToFill.add(musicFile);
            }
        }

        if (filesToFill.size() == 0) {
            return true;
        }
        copyRaw2Dir(filesToFill);
        return checkBuildInMusic();
    }

    /**
     * Writes the whole stream into file in 4096-byte chunks until read returns -1, then closes
     * both streams even when a write fails. Errors are only printed, and a null stream returns
     * before the file is created.
     */
    public static void copy(File file, InputStream inputStream) {
        if (inputStream == null)
            return;
        FileOutputStream fos = null;
        byte[] buffer = new byte[4096];
        int byteCount;
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos = new FileOutputStream(file);
            while ((byteCount = inputStream.read(buffer)) > -1) {
                fos.write(buffer, 0, byteCount);

            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the matching raw resource for each missing file and hands it to copy, which closes the
     * stream.
     */
    private void copyRaw2Dir(ArrayList<File> filesToFill) {


        for (int i = 0; i < filesToFill.size(); i++) {
            InputStream inputStream = null;
            // By the file's own number (m1 is 0), so a missing file gets its own track.
            switch (Integer.parseInt(filesToFill.get(i).getName().substring(1)) - 1) {
                case 0:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m1);
                    break;
                case 1:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m2);
                    break;
                case 2:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m3);
                    break;
                case 3:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m4);
                    break;
                case 4:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m5);
                    break;
                case 5:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m6);
                    break;
                case 6:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m7);
                    break;
                case 7:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m8);
                    break;
                case 8:
                    inputStream = getActivity().getResources().openRawResource(R.raw.m9);
                    break;
                case 9:
                    break;


            }
            copy(filesToFill.get(i), inputStream);
        }
    }

    private void initAdapter() {
        baseQuickAdapter = new MusicAdapter(this, R.layout.item_music, objects);
        mFiltersList.setAdapter(baseQuickAdapter);
    }

    /**
     * Rows 0 and 1 use the placeholder id 1111 and no path, because MusicClickListener treats
     * position 0 as "open picker" and position 1 as "remove music". Rows 2 to 10 pair raw tracks
     * m1 to m9 with the copied file paths. checkBuildInMusic must run first so that paths is
     * filled.
     */
    private void initData() {
        checkBuildInMusic();
        int[] intA = {R.string.video_music_1, R.string.video_music_2, R.string.video_music_3, R.string.video_music_4, R.string.video_music_5, R.string.video_music_6, R.string.video_music_7, R.string.video_music_8, R.string.video_music_9, R.string.video_music_10, R.string.video_music_11, R.string.video_music_12};
        objects.add(new VideoInfo(1111, getActivity().getResources().getString(intA[0]), R.drawable.add));
        objects.add(new VideoInfo(1111, getActivity().getResources().getString(intA[1]), R.drawable.mp10));
        objects.add(new VideoInfo(R.raw.m1, getActivity().getResources().getString(intA[2]), R.drawable.mp1).path(paths.get(0)));
        objects.add(new VideoInfo(R.raw.m2, getActivity().getResources().getString(intA[3]), R.drawable.mp2).path(paths.get(1)));
        objects.add(new VideoInfo(R.raw.m3, getActivity().getResources().getString(intA[4]), R.drawable.mp3).path(paths.get(2)));
        objects.add(new VideoInfo(R.raw.m4, getActivity().getResources().getString(intA[5]), R.drawable.mp4).path(paths.get(3)));
        objects.add(new VideoInfo(R.raw.m5, getActivity().getResources().getString(intA[6]), R.drawable.mp5).path(paths.get(4)));
        objects.add(new VideoInfo(R.raw.m6, getActivity().getResources().getString(intA[7]), R.drawable.mp6).path(paths.get(5)));
        objects.add(new VideoInfo(R.raw.m7, getActivity().getResources().getString(intA[8]), R.drawable.mp7).path(paths.get(6)));
        objects.add(new VideoInfo(R.raw.m8, getActivity().getResources().getString(intA[9]), R.drawable.mp8).path(paths.get(7)));
        objects.add(new VideoInfo(R.raw.m9, getActivity().getResources().getString(intA[10]), R.drawable.mp9).path(paths.get(8)));

    }

    /**
     * Id of the selected track, which MusicAdapter compares with each item's picture. It is
     * package-visible because MusicClickListener writes it.
     */
    int path = 0;
    private CheckBox checkBox;
    private SeekBar seekBar;
    /**
     * Value that MusicClickListener shows in tvSeekbar after a track is chosen.
     */
    int Volume = 100;
    TextView tvSeekbar;
    /**
     * File paths of m1 to m9, filled by checkBuildInMusic.
     */
    private ArrayList<String> paths = new ArrayList<>();

    private void setSeekBar() {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes the checkbox state straight to the activity's solo mode.
                activity.openSOLO(isChecked);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The float cast turns progress into a 0 to 1 gain when the bar runs to 100; for
                // example, 75 gives 0.75. Without the cast, integer division would give 0 for
                // anything below 100.
                activity.setVolume(((float) (progress)) / 100);
                Log.i("volume", "volume" + ((float) (progress)) / 100);
                tvSeekbar.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_music;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found and listeners attached before the data loads. objects must be created
        // before initData, which adds to it, and initAdapter comes last so the adapter receives
        // the filled list.
        activity = (VideoMainActivity) getActivity();
        mFiltersList = (RecyclerView) findViewById(R.id.recycler_music);
        tvSeekbar = (TextView) findViewById(R.id.tv_seekbar);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        setSeekBar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mFiltersList.setLayoutManager(layoutManager);
        objects = new ArrayList<VideoInfo>();
        initData();
        initAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_AUDIO_MIX_FILE
                && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen file under the MusicPath extra. path is then reset to
            // 0 and the rows rebind, so the highlight is re-evaluated against that value.
            String musicPath = data.getStringExtra("MusicPath");
            activity.setLocalMusic(musicPath);
            path = 0;
            baseQuickAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
