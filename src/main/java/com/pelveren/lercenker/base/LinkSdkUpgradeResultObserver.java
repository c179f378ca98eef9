package com.pelveren.lercenker.base;

import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkResult;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Like LinkSdkResultStateObserver, for commands after which the camera may change its menu set:
 * the code LINK_ERR_MENU_UPGRADE ("menu in upgrade") goes to upgrade(), where the menu is read
 * again. Code 0 with data >= 0 is success, negative data a state, any other code a failure.
 */
public abstract class LinkSdkUpgradeResultObserver extends DisposableObserver<LinkResult<Integer>> {

    protected LinkResult<Integer> data;

    public final LinkSdkUpgradeResultObserver addToBag(CompositeDisposable bag) {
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
        if (data == null) {
            return;
        }
        if (data.getCode() == LinkCode.ErrorCode.LINK_ERR_MENU_UPGRADE) {
            upgrade();
        } else if (data.getCode() == 0) {
            if (data.getData() != null && data.getData() >= 0) {
                onSuccess(data.getData());
            } else {
                onState(data.getData());
            }
        } else {
            onFail(new LinkSdkException(data.getCode()));
        }
    }

    /**
     * By default nothing; callers hide their loading dialog here.
     */
    public void cancelLoading() {

    }

    public abstract void onState(Integer data);

    public abstract void onSuccess(Integer data);

    public abstract void onFail(LinkSdkException throwable);

    /**
     * The camera changed its menu set: read it again.
     */
    public abstract void upgrade();
}
