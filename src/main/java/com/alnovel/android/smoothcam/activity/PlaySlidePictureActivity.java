/*
 * Shows a full-screen, swipeable gallery of the picture paths from CameraConstants.getPictures(),
 * opening on the page whose path equals the "path" extra. onCreate sets up the window first, then
 * init builds the pager, then initView wires the buttons. Every action (share, delete, info) reads
 * the shown path as list.get(viewPager.getCurrentItem()), so the list and the pager index are the
 * shared state. Delete asks for confirmation in a bottom dialog, then removes the file through
 * MediaScanner, returns result code 2 with "curItemPath" and finishes. The info dialog is kept in
 * a field so that onStop can dismiss it.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.MediaInfoAdapter;
import com.alnovel.android.smoothcam.config.CameraConstants;
import com.alnovel.android.smoothcam.fragment.PictureSlideFragment;
import com.alnovel.android.smoothcam.protocol.Bangjudge;

import java.io.File;
import java.util.List;

import utils.io.MediaScanner;
import utils.sys.ScreenUtil;

public class PlaySlidePictureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PlaySlidePictureActivit";
    private ViewPager viewPager;
    private String targetPath;
    /**
     * Pager position i always maps to list.get(i); the adapter reads its size live, so this list
     * must be set before the adapter is attached.
     */
    private List<String> list;
    private ImageView shareItem, deleteItem, imageInfo;
    private LinearLayout llSetting, llBack;
    private ImageView imageBack;
    /**
     * Holds only the latest info dialog, so opening it again replaces the reference that onStop
     * dismisses.
     */
    private AlertDialog mMediaInfoDialog;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later, the transparent colours set in the block below replace this
        // black.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)getWindow().setStatusBarColor(Color.BLACK);
        if(!Bangjudge.isbang(this))this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets content draw behind the status and navigation bars while keeping the insets
            // stable, so the pager fills the screen under the transparent bars.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flags);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before init and initView, since both look up views by id.
        setContentView(R.layout.activity_play_slide_pic);
        init();
        initView();
    }

    public static String getMimeType(String filePath) {
        MediaMetadataRetriever mmr = null;
        if (filePath== null) return "text/plain";
        try {

            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            String type = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            if (type == null) return "image/*";
            else return type;
        } catch (RuntimeException e) {
            return "image/*";
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    Log.w(TAG, "getMimeType: release failed", e);
                }
            }
        }
    }

    /**
     * A missing extra leaves targetPath null, and an absent "path" key gives "". Either way no
     * entry matches, curIndex stays 0 and the first picture opens. Example: list [a, b, c] with
     * path b opens page 1.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            targetPath = intent.getExtras().getString("path", "");
        }
        list = CameraConstants.getPictures();
        int curIndex = 0;
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).equals(targetPath)) {
                curIndex = i;
                break;
            }
        }
        Log.d(TAG, "init: path="+targetPath +" pos="+curIndex);
        viewPager = findViewById(R.id.viewpager);
        PictureSlidePagerAdapter pictureSlidePagerAdapter = new PictureSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pictureSlidePagerAdapter);
        pictureSlidePagerAdapter.notifyDataSetChanged();
        // This must follow setAdapter; with no adapter the pager cannot move to the index.
        viewPager.setCurrentItem(curIndex);
    }

    private void initView() {
        shareItem = findViewById(R.id.share_item);
        shareItem.setOnClickListener(this);
        deleteItem = findViewById(R.id.delete_item);
        deleteItem.setOnClickListener(this);
        imageInfo = findViewById(R.id.info_item);
        imageInfo.setOnClickListener(this);
        imageBack =findViewById(R.id.iv_back);
        imageBack.setOnClickListener(this);
        llSetting = findViewById(R.id.ll_setting);
        llBack = findViewById(R.id.ll_back);
    }

    /**
     * An empty list shows a toast. If the current file does not exist, nothing happens and no
     * message is shown. The resolveActivity check on the plain send intent stops the chooser from
     * starting when no app accepts that MIME type.
     */
    private void shareFile(){
        if (list.size() == 0) {
            Toast.makeText(getApplicationContext(), "No file to share.", Toast.LENGTH_SHORT).show();
            return;
        }
        final String type = getMimeType(list.get(viewPager.getCurrentItem()));
        Intent i = new Intent(Intent.ACTION_SEND);

        File file = new File(list.get(viewPager.getCurrentItem()));
        if (file.exists()){
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType(type);
            Intent chooserIntent= Intent.createChooser(i, "samplecam");
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(chooserIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.share_item:
                shareFile();
                break;
            case R.id.delete_item:
                int index = viewPager.getCurrentItem();
                // With an empty list the pager reports index 0, which fails this check, so the
                // error is logged and no dialog opens.
                if (index >= 0 && index < list.size()) {
                    File deleteFile = new File(list.get(index));
                    showDialog(deleteFile);
                } else {
                    android.util.Log.e(TAG, "viewPager.getCurrentItem() error index = " + index);
                    return;
                }
                break;
            case R.id.info_item:
                if (list.size() == 0) {
                    break;
                }
                showDialog();
                break;
            // Back closes the screen; the default branch does nothing more.
            case R.id.iv_back:
                finish();
            default:
                break;
        }
    }

    /**
     * Builds an undimmed square info dialog sized to 3/4 of the shorter screen side. It lists
     * details of the current path through MediaInfoAdapter.
     */
    private void showDialog() {
        View convertView = getLayoutInflater().inflate(R.layout.activity_media_info, null);
        AlertDialog mediaInfoDialog = new AlertDialog.Builder(this).create();
        mMediaInfoDialog = mediaInfoDialog;
        mediaInfoDialog.setView(convertView);
        mediaInfoDialog.show();
        // 设置属性需要在show之后才生效
        Window window = mediaInfoDialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0;
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        // Example: a 2340x1080 landscape screen uses the height, giving 810x810. A 1080x2340
        // portrait screen uses the width, also giving 810x810.
        if (width > height) {
            lp.width = height * 3 / 4;
            lp.height = height * 3 / 4;
        } else {
            lp.width = width * 3 / 4;
            lp.height = width * 3 / 4;
        }
        window.setAttributes(lp);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        RecyclerView rvBottomMenu = (RecyclerView) convertView.findViewById(R.id.rv_info);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvBottomMenu.setLayoutManager(layoutManager);
        MediaInfoAdapter menuAdapter = new MediaInfoAdapter(this, list.get(viewPager.getCurrentItem()));
        rvBottomMenu.setAdapter(menuAdapter);
        // The dialog is a fixed-size square, so nested scrolling is turned off and the
        // RecyclerView scrolls on its own.
        rvBottomMenu.setNestedScrollingEnabled(false);

        TextView textView =  (TextView)convertView.findViewById(R.id.textView);
        // The test is case-sensitive, so a path ending in "JPG" or "jpeg" gets the video title.
        textView.setText(list.get(viewPager.getCurrentItem()).endsWith("jpg")?R.string.photo_info:R.string.video_info);

        TextView tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaInfoDialog.dismiss();
            }
        });
    }
    /**
     * Confirmation sheet anchored to the bottom of the window. Confirm always dismisses the sheet
     * and finishes the screen. The delete, toast and result happen only when the file still
     * exists, so a file that is already gone closes the screen with no result set.
     */
    private void showDialog(File file) {
        View convertView = getLayoutInflater().inflate(R.layout.layout_delete_tip, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(convertView);
        alertDialog.show();
        // 设置属性需要在show之后才生效
        Window window = alertDialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity= Gravity.BOTTOM;
        window.setAttributes(lp);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        convertView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                if (file.exists()){
                    // The path is read again from the pager at confirm time, not taken from the
                    // file argument.
                    MediaScanner.getInstance(PlaySlidePictureActivity.this).deleteFile(  list.get(viewPager.getCurrentItem()));
                    Toast.makeText(PlaySlidePictureActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("curItemPath",list.get(viewPager.getCurrentItem()));
                    // Code 2 with "curItemPath" tells the caller which path was removed. This
                    // screen never removes the entry from list itself.
                    setResult(2,intent);
                 }
                 alertDialog.dismiss();
                finish();
            }
        });

        convertView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the info dialog is tracked here; the delete sheet is closed by its own buttons.
        if (null != mMediaInfoDialog) {
            mMediaInfoDialog.dismiss();
        }
    }

    /**
     * A FragmentStatePagerAdapter builds a new PictureSlideFragment for each position on demand
     * and drops off-screen fragments, keeping only their saved state. Memory stays bounded for
     * long lists.
     */
    private class PictureSlidePagerAdapter extends FragmentStatePagerAdapter {
        public PictureSlidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PictureSlideFragment.newInstance(list.get(position));
        }
    }
}
