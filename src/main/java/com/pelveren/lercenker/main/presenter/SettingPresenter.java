/*
 * Presenter for the settings screen that measures and clears the app cache off the main thread and
 * shows the resulting size. After a successful clear, clearAllCache calls setCacheSize, so the
 * view gets a freshly computed size. Both observers are added to the presenter's bag for disposal.
 */
package com.pelveren.lercenker.main.presenter;

import android.app.Activity;
import android.content.Context;

import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.util.DialogObserver;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.Setting;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SettingPresenter extends DisposablePresenter<Setting.View> implements Setting.Presenter {

    public SettingPresenter(Setting.View view) {
        super(view);
    }

    @Override
    public void setCacheSize(Context context) {
        // The failure handler is empty, so a failed measurement leaves the displayed size
        // unchanged.
        getTotalCacheSize(context, new DialogObserver<String>(true) {
            @Override
            protected void onFail(Throwable e) {

            }

            @Override
            protected void onSuccess(String cacheSize) {
                getView().updateCacheSize(cacheSize);
            }
        }.addToBag(getBag()));
    }

    @Override
    public void clearAllCache(Activity activity) {
        clearAllCache(activity, new DialogObserver<Boolean>(false) {
            @Override
            protected void onFail(Throwable e) {
                // On failure only the loading dialog is closed. On success the size is measured
                // again through a new observer.
                LoadingDialog.getInstance().cancel();
            }

            @Override
            protected void onSuccess(Boolean result) {
                setCacheSize(activity);
            }
        }.addToBag(getBag()));
    }

    /**
     * Computes the size on the io scheduler and delivers it on the main thread. onTerminateDetach
     * lets the chain release its references once it ends. If the subscription is disposed first,
     * doOnDispose hands the observer a LinkSdkException with code -1.
     */
    private void getTotalCacheSize(Context context, DisposableObserver<String> observer) {
        Observable.just(context)
                .onTerminateDetach()
                .map(ctx -> FileUtil.getTotalCacheSize(ctx))
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new LinkSdkException(-1));
                    }
                })
                .subscribe(observer);
    }

    private void clearAllCache(Activity activity, DisposableObserver<Boolean> observer) {
        // Same threading and dispose handling as getTotalCacheSize; emits the Boolean returned by
        // FileUtil.clearAllCache.
        Observable.just(activity)
                .onTerminateDetach()
                .map(context -> FileUtil.clearAllCache(activity))
                .onTerminateDetach()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    if (observer != null) {
                        observer.onError(new LinkSdkException(-1));
                    }
                })
                .subscribe(observer);
    }
}
