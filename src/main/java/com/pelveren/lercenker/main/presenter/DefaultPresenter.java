/*
 * Presenter for the Default contract; it adds nothing to DisposablePresenter beyond handing it the
 * view.
 */
package com.pelveren.lercenker.main.presenter;

import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.main.contract.Default;

public class DefaultPresenter extends DisposablePresenter<Default.View> implements Default.Presenter {

    public DefaultPresenter(Default.View view) {
        super(view);
    }
}
