package com.alnovel.android.smoothcam.editor.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The editor's preview tick: interval runs the action on the main thread every PERIOD_MS
 * (n = 0, 1, 2, ...) until cancel. One timer per instance; a new interval replaces the running
 * one.
 */
public class RxTimerUtil {
    /** Short enough for the seek bar to move smoothly and for a trimmed range to stop in time. */
    public static final long PERIOD_MS = 100;
    private Disposable disposable;

    public interface RxAction {
        void action(long number);
    }

    public void interval(final RxAction action) {
        cancel();
        disposable = Observable.interval(PERIOD_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(n -> action.action(n));
    }

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
