/*
 * An RxJava observer that shows the shared LoadingDialog when subscribed and keeps the last item
 * emitted. On completion it passes that item to onSuccess; on error it passes the error to onFail.
 * The dialog is always cancelled on error, but on completion only when the constructor flag is
 * true.
 */
package com.pelveren.lercenker.common.util;

import androidx.annotation.NonNull;

import com.pelveren.lercenker.common.dialog.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public abstract class DialogObserver<T> extends DisposableObserver<T> {
    /**
     * Only the latest onNext value is kept. If the source completes with no items, onSuccess
     * receives null.
     */
    private T data;
    private boolean mDismissDialog = false;

    protected DialogObserver(boolean isDismissDialog) {
        this.mDismissDialog = isDismissDialog;
    }

    /**
     * Once added, disposing or clearing the bag stops this observer. A null bag is skipped, and
     * the method returns this so calls can be chained.
     */
    public DialogObserver<T> addToBag(CompositeDisposable bag) {
        if (bag != null) {
            bag.add(this);
        }
        return this;
    }

    @Override
    public void onNext(@NonNull T t) {
        data = t;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        LoadingDialog.getInstance().cancel();
        onFail(e);
    }

    @Override
    public void onComplete() {
        if (mDismissDialog) {
            LoadingDialog.getInstance().cancel();
        }
        onSuccess(data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoadingDialog.getInstance().show();
    }

    protected abstract void onFail(Throwable e);

    protected abstract void onSuccess(T data);
}
