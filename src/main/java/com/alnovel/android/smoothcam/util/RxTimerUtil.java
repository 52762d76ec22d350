/*
 * Runs RxJava-backed timers on the Android main thread and reports them through the default
 * EventBus. Repeating counters, each keyed by an int what, post TimerIntervalEvent with every tick
 * value. A single one-shot delay posts TimerDelayEvent when it fires. All state is static, so
 * every caller shares one map of running counters, one one-shot handle and one resumable tick
 * count. Each Disposable is stored in onSubscribe, before any tick, so the cancel, pause and
 * duplicate-start checks can find it as soon as a timer starts.
 */
package com.alnovel.android.smoothcam.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.alnovel.android.smoothcam.config.TimerManager;
import com.alnovel.android.smoothcam.event.TimerDelayEvent;
import com.alnovel.android.smoothcam.event.TimerIntervalEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import utils.log.LogUtil;

public class RxTimerUtil {
    private static final String TAG = "RxTimerUtil";
    /**
     * Maps each what to the Disposable of its repeating counter. pauseInterval can leave an entry
     * here in the disposed state, and interval treats such an entry as free to restart.
     */
    private static final HashMap<Integer, Disposable> sIntervalDisMap = new HashMap<Integer, Disposable>();
    private static  Disposable mTimerDisposable;
    /**
     * Last tick seen from counter 1. Every new counter, whatever its key, starts from this value,
     * and only cancelInterval() resets it to 0.
     */
    private static long playRecordNumber = 0;
    /**
     * The what of the most recent timer call, used to decide whether the pending one-shot must be
     * cancelled first.
     */
    private static int currentMode;
    //取消全部循环
    public static void cancelInterval() {
        // The loop goes through the iterator so entries can be removed mid-loop without a
        // ConcurrentModificationException. Only live entries are removed, and each one also posts
        // TimerIntervalEvent(0); entries already disposed by pauseInterval stay in the map.
        Iterator<Map.Entry<Integer, Disposable>> iterator = sIntervalDisMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Disposable> entry = iterator.next();
            Disposable disposable = entry.getValue();
            if (null != disposable && !disposable.isDisposed()) {
                disposable.dispose();
                EventBus.getDefault().post(new TimerIntervalEvent(0));
                iterator.remove();
                LogUtil.e(TAG, "====cancelInterval======");
            }
        }
        // Resetting here means the next counter counts from 0 instead of resuming.
        playRecordNumber = 0;
    }

    //取消循环
    public static void cancelInterval(int what) {
        // Unlike pauseInterval, this removes the entry, but only when its counter is still live.
        Disposable disposable = sIntervalDisMap.get(what);
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            sIntervalDisMap.remove(what);
        }
    }

    //取消单个定时
    public static void cancelTimer() {
        if (null != mTimerDisposable && !mTimerDisposable.isDisposed()) {
            mTimerDisposable.dispose();
            LogUtil.e("====cancelTimer======");
        }
        // Cleared even when the timer was already disposed, so the next check sees no pending
        // timer.
        mTimerDisposable = null;
    }

    //取消焦距循环
    public static void cancelZoomInterval() {
        Iterator<Map.Entry<Integer, Disposable>> iterator = sIntervalDisMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Disposable> entry = iterator.next();
            Disposable disposable = entry.getValue();
            // Only keys 3 and 4 are touched; getKey() is unboxed for the int comparison.
            if (entry.getKey() == 4
                    || entry.getKey() == 3) {
                if (null != disposable && !disposable.isDisposed()) {
                    disposable.dispose();
                    iterator.remove();
                    LogUtil.e("====cancelZoomInterval======");
                }
            }

        }
    }

    public static void interval(long interval, final int what) {
        // A live counter for the same what makes this call a no-op, so repeated starts don't stack
        // up tickers; a paused (disposed) entry lets it through.
        if (sIntervalDisMap.get(what) != null && !sIntervalDisMap.get(what).isDisposed()) {
            return;
        }
        Log.d(TAG, "====interval======");
        // Emits playRecordNumber, playRecordNumber+1, and so on, up to Integer.MAX_VALUE values:
        // the first at once, then one every interval ms. For example, after a pause at tick 5, a
        // restart emits 5 immediately, then 6 after one period.
        Observable.intervalRange(playRecordNumber, Integer.MAX_VALUE, 0, interval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        sIntervalDisMap.put(what, d);
                    }

                    @Override
                    public void onNext(@NonNull Long time) {
                        // Only counter 1 saves its position, so it is the one that resumes where
                        // it stopped; other keys also start from whatever counter 1 last saved.
                        if (what == 1)
                            playRecordNumber = time;
                        Log.d(TAG, "new TimerIntervalEvent time:" + time);
                        EventBus.getDefault().post(new TimerIntervalEvent(what, time));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void pauseInterval(int what) {
        if (sIntervalDisMap.get(what) != null && !sIntervalDisMap.get(what).isDisposed())
            sIntervalDisMap.get(what).dispose();
    }

    //延迟后发送TimerDelayEvent消息
    public static void timer(long delay, final int what) {
        Log.i("timerevent", what + "  " + delay);
        // The pending one-shot is cancelled only when the same what is requested again; a
        // different what replaces the stored handle without disposing the earlier timer.
        if (currentMode == what){
            cancelTimer();
        }
        currentMode = what;
        // For what 8, TimerManager's registered timers are released first, and the new timer is
        // registered with it in onSubscribe.
        if (what == 8)
            TimerManager.releaseTimers();
        Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        mTimerDisposable = disposable;
                        if (what == 8)
                            TimerManager.addTimer(mTimerDisposable);
                    }

                    @Override
                    public void onNext(@NonNull Long time) {
                        EventBus.getDefault().post(new TimerDelayEvent(what));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cancelTimer();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

}
