/*
 * Shows photos grabbed from the camera preview, each carrying a time and a speed. It keeps them
 * index-aligned with the location list in MobileTimeDelayMessige. getRealTimePhoto takes one
 * preview frame and either appends it as a new entry or replaces the entry at index. Row buttons
 * retake or delete a photo. Tapping a photo selects it and reports it, with the Location at the
 * same index, through PictureSerlectCallback. The field list is the same list passed to the base
 * class.
 */
package com.alnovel.android.smoothcam.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.Location;
import com.alnovel.android.smoothcam.bean.MoveTimeLapseInfo;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.ixnono.magicfilter.camera.CameraEngine;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class MoveTimeLapseAddAdapter extends BaseQuickAdapter<MoveTimeLapseInfo, BaseViewHolder> {

    public static int ADD_REAL_TIME_SHOW = 0;//倾斜延时添加到集合里的UI
    public static int REPLACE_REAL_TIME_SHOW = 1;//倾斜延时显示当前照片UI
    /**
     * Position of the entry being retaken. resetPicture writes it, and the preview callback reads
     * it when the frame arrives.
     */
    private int index = 0;
    private PictureSerlectCallback pback;
    public List<MoveTimeLapseInfo> list;

    public MoveTimeLapseAddAdapter(List<MoveTimeLapseInfo> data, PictureSerlectCallback pictureSerlectCallback) {
        super(R.layout.recycle_item_moveshow_addphoto, data);
        this.pback = pictureSerlectCallback;
        list = data;
    }


    //隐藏背景
    private void allHideBg() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }

    }

    //获取速度
    private int getSpeed(List<MoveTimeLapseInfo> data) {
        // Returns the speed of the selected entry, or else of the last entry. A null or empty list
        // gives 0.
        if (data == null || data.size() <= 0) {
            return 0;
        }
        for (MoveTimeLapseInfo info : data) {
            if (info.getSelect()) {
                return info.getSpeed();
            }
        }
        return data.get(data.size() - 1).getSpeed();
    }

    // 默认时间获取
    private int getTime(List<MoveTimeLapseInfo> data) {
        if (data == null || data.size() <= 0) {
            return 2;
        }
        for (MoveTimeLapseInfo info : data) {
            if (info.getSelect()) {
                return info.getTime();
            }
        }
        return data.get(data.size() - 1).getTime();
    }

    private void resetPicture(BaseViewHolder helper, View view) {//重拍
        index = helper.getAdapterPosition();
        getRealTimePhoto(list, this, REPLACE_REAL_TIME_SHOW);
        // The location is re-marked right away, while the photo swap happens later, when the
        // preview frame arrives.
        MobileTimeDelayMessige.getInstance().remarkLocation(index);
    }

    private void deleteItem(BaseViewHolder helper, View view) {//删除
        list.remove(helper.getAdapterPosition());
        // No notify runs between the two removals, so reading the adapter position again gives the
        // same index for both lists.
        MobileTimeDelayMessige.getInstance().removeLocation(helper.getAdapterPosition());
        setNewData(list);
    }

    private void selectItem(MoveTimeLapseInfo item, BaseViewHolder helper, View view) {//点击切換位置
        allHideBg();
        item.setSelect(true);
        // The layout position indexes both the photo list and the location list, so the two must
        // keep the same length and order.
        pback.onserlect(helper.getLayoutPosition(), (Location) MobileTimeDelayMessige.getInstance().getList().get(helper.getLayoutPosition()));
        setNewData(this.list);
        // Adding and then removing a blank entry leaves the list contents as they were.
        this.list.add(new MoveTimeLapseInfo());
        this.list.remove(list.size() - 1);
    }

    public void getRealTimePhoto(List<MoveTimeLapseInfo> list, MoveTimeLapseAddAdapter adapter, int type) {
        Camera mCamera = CameraEngine.getCamera(" CameraActivity onCreate");
        mCamera.startPreview();
        // The one-shot callback receives a single frame after the preview starts and is then
        // dropped by the camera.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                YuvImage yuv = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The NV21 frame is compressed to JPEG at quality 80 over its full size and
                // decoded back into a Bitmap for the ImageView.
                yuv.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, out);
                byte[] bytes = out.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (type == ADD_REAL_TIME_SHOW) {
                    if (list.size() == 0) {
                        // The first photo starts selected, with time 2 and speed 5. Later photos
                        // copy time and speed from the selected entry, or else the last one, and
                        // start unselected.
                        list.add(new MoveTimeLapseInfo(bitmap, 2, 5, true));
                    } else {
                        list.add(new MoveTimeLapseInfo(bitmap, getTime(list), getSpeed(list), false));
                    }
                    // Both branches of each ternary pick the last entry, so the location is marked
                    // with the new photo's time and speed.
                    MobileTimeDelayMessige.getInstance().markLocation(list.size() > 1 ? list.get(list.size() - 1).getTime() : list.get(0).getTime(), list.size() > 1 ? list.get(list.size() - 1).getSpeed() : list.get(0).getSpeed());
                } else {
                    // A retake keeps the entry's time, speed and selected flag and only swaps the
                    // bitmap.
                    list.set(index, new MoveTimeLapseInfo(bitmap, list.get(index).getTime(), list.get(index).getSpeed(), list.get(index).getSelect()));

                }
                adapter.setNewData(list);
                // With more than one entry, the new or retaken photo becomes the only selected
                // entry. A single entry keeps its flag.
                if (list.size() > 1) {
                    if (type == ADD_REAL_TIME_SHOW) {
                        allHideBg();
                        list.get(list.size() - 1).setSelect(true);
                    } else {
                        allHideBg();
                        list.get(index).setSelect(true);
                    }
                }
            }
        });


    }

    @Override
    public void setNewData(@Nullable List<MoveTimeLapseInfo> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoveTimeLapseInfo item) {
        // Listeners are set again on every bind and read the holder's position at click time. The
        // number label shows that position plus one: row 0 reads 1.
        helper.getView(R.id.iv_movetime_reset).setOnClickListener(v -> resetPicture(helper, v));
        helper.getView(R.id.iv_movetime_delete).setOnClickListener(v -> deleteItem(helper, v));
        ((TextView) helper.getView(R.id.iv_movetime_index)).setText(helper.getAdapterPosition() + 1 + "");
        ImageView imageView = helper.getView(R.id.iv_movetime_show);
        imageView.setImageBitmap(item.getBitmap());
        imageView.setSelected(item.getSelect());
        imageView.setOnClickListener(v -> selectItem(item, helper, v));

    }

    public interface PictureSerlectCallback {
        void onserlect(int position, Location location);
    }
}
