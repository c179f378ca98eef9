/*
 * Delivers device-notification broadcasts to a fragment only while it is started: onStart
 * registers a receiver on the fragment's context and onStop unregisters it. Only the notify code
 * reaches onDeviceNotification; the data string that the activity version reads is not passed on.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelveren.android.common.mvp.AbsPresenter;

public abstract class BaseDeviceNotificationFragment<V, P extends AbsPresenter<V>> extends BaseMVPFragment<V, P> {

    private BroadcastReceiver mDeviceNotificationReceiver = null;

    /**
     * Registration is skipped when getContext() is null, that is, when the fragment is not
     * attached. A second call first unregisters the existing receiver from the context, so it is
     * not registered twice.
     */
    private void registerDeviceNotification() {
        if (mDeviceNotificationReceiver == null) {
            mDeviceNotificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent != null && "linksdk_action_notify".equals(intent.getAction())) {
                        int code = intent.getIntExtra("linksdk_extra_notify_code", -1);
                        // -1 is the default for a missing code extra, so such broadcasts are
                        // dropped.
                        if (code != -1) {
                            onDeviceNotification(code);
                        }
                    }
                }
            };
        } else {
            if (this.getContext() != null) {
                this.getContext().unregisterReceiver(mDeviceNotificationReceiver);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("linksdk_action_notify");
        if (this.getContext() != null) {
            // NOT_EXPORTED on API 33+ keeps broadcasts from other apps away from this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(mDeviceNotificationReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mDeviceNotificationReceiver, filter);
            }
        }

    }

    private void unregisterDeviceNotification() {
        if (mDeviceNotificationReceiver != null) {
            // registered on the context, so it must be unregistered there too
            if (this.getContext() != null) {
                this.getContext().unregisterReceiver(mDeviceNotificationReceiver);
            }
            // Cleared even when there was no context to unregister from, so the next onStart
            // builds a new receiver.
            mDeviceNotificationReceiver = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onDeviceNotification(int code) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerDeviceNotification();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterDeviceNotification();
    }

}
