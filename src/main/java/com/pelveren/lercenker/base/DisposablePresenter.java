/*
 * Gives presenters a CompositeDisposable for their Rx subscriptions. onStop clears it, which
 * disposes the current subscriptions but keeps the bag usable. onDestroy disposes and drops it;
 * after that, addToBag disposes anything handed in at once and getBag returns null. doOnFail logs
 * Link SDK failures and, on a network timeout, probes the firmware version to decide whether a
 * preview screen must close.
 */
package com.pelveren.lercenker.base;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.view.PreviewActivity;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.open.link.LinkCode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class DisposablePresenter<V> extends AbsPresenter<V> {

    private CompositeDisposable mDisposables = new CompositeDisposable();

    public DisposablePresenter(V view) {
        super(view);
    }


    /**
     * A second timeout on this probe, while the view is a PreviewActivity, finishes that activity;
     * a success or any other error changes nothing.
     */
    private void doSocketTimeOut() {
        RxLinkSDK.systemVersion(LinkCode.SoftwareType.LINK_SOFTWARE_FW)
                .compose(RxHelper.schedulersIO2Main())
                .subscribe(new LinkSdkResultObserver<String>() {
                    @Override
                    public void onFail(LinkSdkException e) {

                        // 10303: socket timeout
                        if (e.getCode() == LinkCode.ErrorCode.LINK_ERR_NET_TIMEOUT) {
                            if (getView() != null && getView() instanceof PreviewActivity) {
                                ((Activity) getView()).finish();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                    }
                }.addToBag(getBag()));
    }

    /**
     * solve the observer disposable
     */
    public final void addToBag(Disposable d) {
        if (d == null)
            return;
        // after onDestroy the bag is gone: work that arrives late is ended at once
        if (mDisposables == null) {
            d.dispose();
            return;
        }
        mDisposables.add(d);
    }

    /**
     * Same object as getBag; both return null after onDestroy.
     */
    public final CompositeDisposable disposeBag() {
        return mDisposables;
    }

    public void doOnFail(String tag, LinkSdkException exception) {
        Logger.t("Lercenker").e(tag + "onFail code = %s msg = %s", exception.getCode(), exception.getMsg());
        if (exception.getCode() == LinkCode.ErrorCode.LINK_ERR_NET_TIMEOUT) {
            doSocketTimeOut();
        }
    }

    public final CompositeDisposable getBag() {
        return mDisposables;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        if (mDisposables != null) {
            mDisposables.dispose();
            mDisposables = null;
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // clear, unlike dispose, leaves the bag open for subscriptions made after the next start.
        if (mDisposables != null) {
            mDisposables.clear();
        }
    }

}
