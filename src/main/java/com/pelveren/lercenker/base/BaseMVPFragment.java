package com.pelveren.lercenker.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.android.common.mvp.AbsPresenter;

/**
 * Fragment that creates its presenter in onCreate and registers it as a lifecycle observer.
 */
public abstract class BaseMVPFragment<V, P extends AbsPresenter<V>> extends Fragment {

    protected P mPresenter;

    @NonNull
    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        getLifecycle().addObserver(mPresenter);
    }
}
