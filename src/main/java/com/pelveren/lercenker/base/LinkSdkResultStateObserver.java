/*
 * Turns a one-shot stream of integer link results into three callbacks. onNext only keeps the
 * latest item, and onComplete judges it. A zero code with a non-negative value goes to onSuccess,
 * a zero code with a negative value goes to onState, and any other code or a stream error goes to
 * onFail, always after cancelLoading.
 */
package com.pelveren.lercenker.base;

import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.open.link.LinkResult;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public abstract class LinkSdkResultStateObserver extends DisposableObserver<LinkResult<Integer>> {

    protected LinkResult<Integer> data;

    /**
     * Adding to the bag lets its dispose() stop this observer; a null bag just returns the
     * observer for chaining.
     */
    public final LinkSdkResultStateObserver addToBag(CompositeDisposable bag) {
        if (bag != null) {
            bag.add(this);
        }
        return this;
    }

    @Override
    public void onNext(LinkResult<Integer> t) {
        data = t;
    }

    @Override
    public void onError(Throwable e) {
        cancelLoading();
        onFail(new LinkSdkException(e.getMessage()));
    }

    @Override
    public void onComplete() {
        cancelLoading();
        // An empty stream brings no result to judge.
        if (data == null) {
            return;
        }
        // Example: code 0 with data 3 gives onSuccess(3), code 0 with data -1 gives onState(-1),
        // and code 5 gives onFail with code 5.
        if (data.getCode() == 0) {
            if (data.getData() >= 0) {
                onSuccess(data.getData());
            } else {
                onState(data.getData());
            }
        } else {
            onFail(new LinkSdkException(data.getCode()));
        }
    }

    /**
     * 默认通常着取消dialog
     */
    public void cancelLoading() {

    }

    public abstract void onState(Integer data);

    public abstract void onSuccess(Integer data);

    public abstract void onFail(LinkSdkException throwable);
}
