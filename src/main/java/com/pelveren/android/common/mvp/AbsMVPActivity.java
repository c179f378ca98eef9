package com.pelveren.android.common.mvp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that creates its presenter in onCreate (before subclass code runs) and registers it as
 * a lifecycle observer.
 */
public abstract class AbsMVPActivity<V, P extends AbsPresenter<V>> extends AppCompatActivity {

    protected P mPresenter;

    @NonNull
    protected abstract P createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        getLifecycle().addObserver(mPresenter);
    }
}
