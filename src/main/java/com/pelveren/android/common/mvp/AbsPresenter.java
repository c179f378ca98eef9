package com.pelveren.android.common.mvp;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Presenter bound to a view; observes the view's lifecycle and lets go of the view on destroy,
 * so getView() is null afterwards.
 */
public abstract class AbsPresenter<V> implements DefaultLifecycleObserver {

    private V mView;

    public AbsPresenter(V view) {
        this.mView = view;
    }

    public V getView() {
        return mView;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        mView = null;
    }
}
