package com.pelveren.lercenker.common.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A repeating tick on the main thread. Only one interval runs at a time: starting a new one
 * cancels the one before.
 */
public class RxTimer {

    private Disposable mDisposable;

    /**
     * Calls action with 0, 1, 2, ... every periodMs, the first call after one period.
     */
    public void interval(long periodMs, Action<Long> action) {
        cancel();
        mDisposable = Observable.interval(periodMs, periodMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action::accept);
    }

    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    public interface Action<T> {
        void accept(T t);
    }
}
