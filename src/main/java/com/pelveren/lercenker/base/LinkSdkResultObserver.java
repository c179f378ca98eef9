/*
 * Keeps the last LinkResult a stream emits and judges it once the stream completes. Code 0 calls
 * onSuccess with its data, any other code calls onFail with that code, and a stream error calls
 * onFail with the error message.
 */
package com.pelveren.lercenker.base;

import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.open.link.LinkResult;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public abstract class LinkSdkResultObserver<T> extends DisposableObserver<LinkResult<T>> {

    private LinkResult<T> data;

    /**
     * Returns this so it can be passed straight to subscribe; a null bag leaves it untracked.
     */
    public final LinkSdkResultObserver<T> addToBag(CompositeDisposable bag) {
        if (bag != null) {
            bag.add(this);
        }
        return this;
    }

    @Override
    public void onComplete() {
        // An empty stream brings no result to judge.
        if (data == null) {
            return;
        }
        if (data.getCode() == 0) {
            onSuccess(data.getData());
        } else {
            onFail(new LinkSdkException(data.getCode()));
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(new LinkSdkException(e.getMessage()));
    }

    @Override
    public void onNext(LinkResult<T> data) {
        // Each emission replaces the previous one, so only the final one is judged.
        this.data = data;
    }

    public abstract void onFail(LinkSdkException e);

    public abstract void onSuccess(T data);

}
