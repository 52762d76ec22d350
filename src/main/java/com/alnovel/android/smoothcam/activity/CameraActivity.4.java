package com.alnovel.android.smoothcam.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.widget.TextView;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.HorizontalPickerAdapter;
import com.alnovel.android.smoothcam.bean.MoveTimeLapseInfo;
import com.alnovel.android.smoothcam.cameraapichange.SeparationAPI;
import com.alnovel.android.smoothcam.connection.MobileTimeDelayMessige;
import com.alnovel.android.smoothcam.event.PanoramaEvent;
import com.alnovel.android.smoothcam.event.TimeLapseEvent;
import com.alnovel.android.smoothcam.protocol.CameraTool;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.ProtocolService;
import com.alnovel.android.smoothcam.view.CarouselPicker;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.utils.Size;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import utils.sys.DateUtil;

@SuppressLint("WrongConstant")
@TargetApi(21)
public class CameraActivity extends BaseActivity implements ObjectTrackingManager.TrackingDataAvilable, SensorEventListener {

    /**
     * Chooses which event a finished rotation reports: 1 for panorama, 2 for time lapse.
     */
    public static int mode = 1;
    private float interval;
    private Size size;

    public SeparationAPI separationAPI;

    private ProtocolService.cmdHandler handler;
    private boolean isRecording;
    private String mInterval;
    private String mTime;
    private RecyclerView mRvInterval;
    private RecyclerView mRvTime;
    private int totalTime;
    private TextView tv_time;
    private TextView tv_u_time;

    // time lapse model ui refresh
    private String IInterval = "0.5";

    public ObservableList<MoveTimeLapseInfo> moveTimeLapseList = new ObservableArrayList<>();

    private void initHandler() {
        // The handler is built once, so later calls keep the first one.
        if (handler == null) {
            handler = new ProtocolService.cmdHandler(23, 0) {

                private void removeSelfHandler() {
                    ProtocolService.getService().removeCmdHandler(CameraActivity.this.handler);
                }
                @Override
                public int handler(CommProtocol.cmdFrame cmd) {
                    CommProtocolCmd.RotatePointPush push = new CommProtocolCmd.RotatePointPush(cmd.body);
                    // Remaining time is posted only while recording. Dividing time_left by 1000
                    // with integer division drops any fraction.
                    if(isRecording){
                        int timeLeft = push.time_left;
                        EventBus.getDefault().post(new TimeLapseEvent(1,timeLeft/1000));
                    }
                    switch (push.state){
                        case 3:
                            // Mode 1 reports a panorama event and mode 2 a time-lapse event. Any
                            // other mode posts nothing.
                            if(CameraActivity.mode == 1){
                                EventBus.getDefault().post(new PanoramaEvent(false));
                            }else if(CameraActivity.mode == 2){
                                EventBus.getDefault().post(new TimeLapseEvent(0,false));
                            }
                            break;
                        case 2:
                            if(CameraActivity.mode == 1){
                                EventBus.getDefault().post(new PanoramaEvent(true));
                            }else if(CameraActivity.mode == 2){
                                EventBus.getDefault().post(new TimeLapseEvent(0,true));
                            }
                            // State 2 ends the run, so the handler unregisters itself. The removal
                            // runs on a new thread rather than inside this callback, and this push
                            // is still acknowledged below.
                            new Thread(()->{removeSelfHandler();}).start();
                            break;
                    }

                    //响应协议头
                    CommProtocol.cmdFrame res = new CommProtocol.cmdFrame();
                    // Every push is answered, whatever its state, with an empty type-1 reply for
                    // command 23, with sender and receiver swapped.
                    res.body = null;
                    res.cmd_type = 1;
                    res.cmd_id = 23;
                    res.id_receiver = cmd.id_sender;
                    res.id_sender = cmd.id_receiver;
                    ProtocolService.getService().sendCmd(res);
                    return 0;
                }
            };
        }
    }

    private void initManual(final List<String> list, CarouselPicker carouselPicker, int isManualMode){
        Log.i("CameraActivity", "initManual: " + list);
        List<CarouselPicker.TextItem> textItems = new ArrayList<>();
        List<CarouselPicker.TextItem> mItems;
        for (String s : list) {
            textItems.add(new CarouselPicker.TextItem(s, 5));
        }
        CarouselPicker.CarouselViewAdapter carouselViewAdapter = new CarouselPicker.CarouselViewAdapter(this, textItems, 0);
        carouselPicker.setAdapter(carouselViewAdapter);
        mItems = carouselViewAdapter.getList();
        String defaultItem = "";
        switch (isManualMode) {
            case 2:
                defaultItem = CameraEngine.getCurrentExpo() + "";
                break;
            case 3:
                defaultItem = CameraEngine.getCurrentISO();
                break;
            case 4:
                defaultItem = CameraEngine.getSceneMode();

                break;
            case 5:
                defaultItem = CameraEngine.getAntibanding();
                break;
            case 6:
                defaultItem = CameraEngine.getCurrentWB();
                break;
        }
        // Matching ignores case, and every match moves the picker, so the last matching entry
        // wins. The text view may not exist yet, which is why it is checked for null.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(defaultItem)) {
                carouselPicker.setCurrentItem(i);
                CarouselPicker.TextItem textItem = mItems.get(i);
                TextView textView = textItem.getTextView();
                if (textView != null) {
                    textView.setTextColor(getResources().getColor(R.color.blue));
                }
            }
        }

        int item = isManualMode;
        // Listeners are cleared first so that a reused picker does not keep a listener from an
        // earlier mode.
        carouselPicker.clearOnPageChangeListeners();
        carouselPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                Log.i("CameraActivity", "onPageSelected: " + i);
                // 取消所有之前选中的文字颜色
                for (int j = 0; j < mItems.size(); j++) {
                    CarouselPicker.TextItem item1 = mItems.get(j);
                    item1.getTextView().setTextColor(getResources().getColor(R.color.white));
                    if (j == i) {
                        mItems.get(i).getTextView().setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                // Highlighting is done before this check, so a position past the list only
                // recolours the items.
                if(i >= list.size()){
                    return;
                }
                switch (item) {
                    case 2:
                        // Exposure entries must parse as integers, or parseInt throws.
                        separationAPI.handleExpo(Integer.parseInt(list.get(i)));
                        break;
                    case 3:
                        CameraEngine.setISO(list.get(i));
                        break;
                    case 4:
                        CameraEngine.setSceneMode(list.get(i));
                        break;
                    case 5:
                        CameraEngine.setAntibanding(list.get(i));
                        break;
                    case 6:
                        CameraEngine.setWB(list.get(i));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initMoveTimeLapseRV(List<String> list, CarouselPicker carouselPicker, int type){
        List<CarouselPicker.TextItem> textItems = new ArrayList<>();
        List<CarouselPicker.TextItem> mItems;
        int currentPosition = 0;
        for (String s : list) {
            textItems.add(new CarouselPicker.TextItem(s,4));
        }
        CarouselPicker.CarouselViewAdapter carouselViewAdapter = new CarouselPicker.CarouselViewAdapter(this, textItems, 0);
        carouselPicker.setAdapter(carouselViewAdapter);
        mItems = carouselViewAdapter.getList();
        // Type 0 (time) starts at index 2 and type 1 (speed) at index 5, so the list needs at
        // least 3 or 6 entries respectively.
        if(type == 0){
            carouselPicker.setCurrentItem(2);
            currentPosition = 2;
            mItems.get(currentPosition).getTextView().setTextColor(getResources().getColor(R.color.blue));
        }else if(type == 1){
            carouselPicker.setCurrentItem(5);
            currentPosition = 5;
            mItems.get(currentPosition).getTextView().setTextColor(getResources().getColor(R.color.blue));
        }
        carouselPicker.clearOnPageChangeListeners();
        carouselPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.i("CameraActivity", "onPageSelected: " + i);
                // 取消所有之前选中的文字颜色
                for (int j = 0; j < mItems.size(); j++) {
                    CarouselPicker.TextItem item = mItems.get(j);
                    item.getTextView().setTextColor(getResources().getColor(R.color.gray_line));
                    if (j == i) {
                        mItems.get(i).getTextView().setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                // The picker index itself, not its text, is stored in the first selected move. It
                // is mirrored at the same index in MobileTimeDelayMessige. Any later selected
                // entries are left untouched.
                if(type == 0 || type == 1){
                    for(int j = 0; j < moveTimeLapseList.size(); j++){
                        if(moveTimeLapseList.get(j).getSelect()){
                            if(type == 0){
                                moveTimeLapseList.get(j).setTime(i);
                                MobileTimeDelayMessige.getInstance().setTime(j,i);
                            }else if(type == 1){
                                moveTimeLapseList.get(j).setSpeed(i);
                                MobileTimeDelayMessige.getInstance().setSpeed(j,i);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * horization is passed straight to setOrientation as the layout orientation.
     */
    private void initRV(RecyclerView recyclerView, int horization, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(horization);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initReverseRV(RecyclerView recyclerView, int vertical, RecyclerView.Adapter adapter) {
        // The third argument reverses the layout, so item 0 is laid out at the far end.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, vertical, true));
        recyclerView.setAdapter(adapter);
    }

    private void initTimeLapseRV(final RecyclerView recyclerView, final List<String> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(CameraActivity.this,
                LinearLayoutManager.HORIZONTAL, false));
        final HorizontalPickerAdapter adapter = new HorizontalPickerAdapter(list, CameraActivity.this);
        recyclerView.setAdapter(adapter);
        // 默认滚动到第 2 项并高亮第 4 项
        recyclerView.scrollToPosition(2);
        adapter.highlightItem(4);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = getMiddlePosition(recyclerView);
                    int scrollPosition = getScrollPosition(recyclerView);
                    int text;
                    // Adapter positions sit 4 ahead of list indices (text = position - 4), so
                    // valid centre positions run from 4 to list.size() + 3. A centre below that
                    // range selects the first entry, and one above it selects the last. With 10
                    // entries, a centre of 15 is clamped to 13, selects index 9 and scrolls to 11.
                    if (position < 4) {
                        adapter.highlightItem(4);
                        text = 0;
                        recyclerView.scrollToPosition(6);
                    } else if (position > list.size() + 3) {
                        position = list.size() + 3;
                        adapter.highlightItem(position);
                        text = list.size() - 1;
                        recyclerView.scrollToPosition(list.size() - 1 + 2);
                    } else {
                        adapter.highlightItem(position);
                        text = position - 4;
                        recyclerView.scrollToPosition(scrollPosition);
                    }
                    if (recyclerView.equals(mRvInterval)) {
                        mInterval = list.get(text);
                    } else if (recyclerView.equals(mRvTime)) {
                        mTime = list.get(text);
                        try {
                            // Time entries are taken as minutes. A non-numeric entry leaves
                            // totalTime at its previous value.
                            totalTime = Integer.valueOf(mTime) * 60;
                        } catch (Exception e) {
                        }
                    } else {
                        // Any picker other than the interval and time lists sets the move
                        // time-lapse interval. Expected video length is total move time divided by
                        // the shot interval, then by 30 frames per second: 600 s at a 2 s interval
                        // gives 300 frames, which is 10 s of video. The local totalTime here
                        // shadows the field.
                        IInterval = list.get(text);
                        double totalTime = CameraTool.getTotleTime(MobileTimeDelayMessige.getInstance().getList());
                        double videoTime = totalTime / Float.valueOf(IInterval) / 30.0;
                        String timeText = CameraTool.getTimeTex(videoTime);
                        tv_u_time.setText(timeText);
                    }

                    // The free option and an unset time show the unlimited text instead of a
                    // computed duration. tv_time is only changed from the interval and time
                    // pickers.
                    if (mTime != null && !mTime.equals(getString(R.string.free))) {
                        try {
                            // An unset interval, the "1/2" label and any unparsable text all fall
                            // back to 0.5.
                            if (mInterval == null || mInterval.equals("1/2")) {
                                interval = 0.5f;
                            } else {
                                interval = Float.parseFloat(mInterval);
                            }
                        } catch (Exception e) {
                            interval = 0.5f;
                        }
                        String data = mTime;
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(data);
                        // Only the digits of mTime are kept. They are doubled and divided by the
                        // interval, then truncated by intValue(). For "10" at 0.5 that gives 40,
                        // which is passed to secondsToHour as seconds. A result of 0 or less is
                        // shown as 1.
                        int time = new BigDecimal(Integer.parseInt(m.replaceAll("").trim()) * 2 / interval).intValue();
                        Log.d("CameraActivity", "onScrollStateChanged: " + totalTime);
                        if (recyclerView.equals(mRvInterval) || recyclerView.equals(mRvTime)) {
                            tv_time.setText(DateUtil.secondsToHour(time > 0 ? time : 1));
                        }
                    }else {
                        if (recyclerView.equals(mRvInterval) || recyclerView.equals(mRvTime)) {
                            tv_time.setText(R.string.time_unlimit);
                        }
                    }
                }
            }
        });
    }
}
