/*
 * Keeps an activity informed of WiFi, netbridge and device events. From onCreate to onDestroy it
 * holds a WiFi network request, a receiver for the WiFi radio switching on or off, and a receiver
 * for netbridge state. The device-notification receiver is held only between onStart and onStop.
 * Each source ends in a protected hook that subclasses override; onWifiStateChanged and
 * onNetbridgeStateChanged already act (they disconnect Link or rebind the process network through
 * NetUtil), so overrides should call super to keep that. The register methods unregister an
 * existing receiver or callback before registering it again, so a repeated call leaves one
 * registration.
 */
package com.pelveren.lercenker.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.common.mvp.AbsPresenter;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.lercenker.common.util.NetUtil;
import com.pelveren.open.link.Link;

import java.util.Objects;

/**
 * desc : 统一处理WiFi连接状态、WiFi开关状态、netbridge状态以及设备通知。
 *        netbridge关闭时将进程网络绑定为1，开启时绑定为0，具体见NetUtil.bindProcessToNetwork。
 */
public abstract class BaseConnectableActivity<V, P extends AbsPresenter<V>> extends BaseMVPActivity<V, P> {

    /**
     * Created lazily on the first onStart and set back to null in onStop, so a non-null value
     * means it is registered.
     */
    private BroadcastReceiver mDeviceNotificationReceiver = null;
    // WiFi是否可用的广播接收器
    private BroadcastReceiver mWifiEnableChangedReceiver = null;

    /**
     * Kept so the same callback object can be passed to unregisterNetworkCallback, which removes
     * only a callback it was given earlier.
     */
    private ConnectivityManager.NetworkCallback mWifiNetworkCallback = null;

    /**
     * On a second call the existing receiver is unregistered and then registered again with a
     * fresh filter, so it is never registered twice.
     */
    private void registerDeviceNotification() {
        if (mDeviceNotificationReceiver == null) {
            mDeviceNotificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent != null && "linksdk_action_notify".equals(intent.getAction())) {
                        int code = intent.getIntExtra("linksdk_extra_notify_code", -1);
                        String data = intent.getStringExtra("linksdk_extra_notify_data");
                        // -1 is the default when the code extra is missing, so such broadcasts
                        // never reach onDeviceNotification; the data extra may still be null for
                        // the ones that do.
                        if (code != -1) {
                            onDeviceNotification(code, data);
                        }
                    }
                }
            };
        } else {
            this.unregisterReceiver(mDeviceNotificationReceiver);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("linksdk_action_notify");

        // From API 33 a runtime-registered receiver must state whether it is exported;
        // NOT_EXPORTED keeps broadcasts from other apps away from it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDeviceNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDeviceNotificationReceiver, filter);
        }
    }

    /**
     * Needs no null check because mNetbridgeStateReceiver is a final field created with the
     * activity, before onCreate calls this.
     */
    private void registerNetbridgeStateListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_netbridge_state_changed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNetbridgeStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNetbridgeStateReceiver, filter);
        }
    }

    // 注册WiFi广播网络连接监听
    private void registerWifiStateListener() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        // The first call creates the callback; a later call first unregisters the old request
        // (errors are only logged), so the request below is not held twice.
        if (mWifiNetworkCallback == null) {
            // requestNetwork without a Handler delivers these calls on ConnectivityManager's own
            // thread, not the main thread, so onWifiStateChanged overrides that touch views must
            // switch threads.
            mWifiNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    Logger.t("Lercenker").i("wifi connection available aaa, os v.%d", android.os.Build.VERSION.SDK_INT);
                    onWifiStateChanged(true);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // An OTA update check is started each time a WiFi network is lost, before
                    // subclasses hear of the loss.
                    OtaCloudManager.getInstance().checkUpdate();

                    Logger.t("Lercenker").i("wifi connection lost aaa, os v.%d", android.os.Build.VERSION.SDK_INT);
                    onWifiStateChanged(false);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Logger.t("Lercenker").i("wifi connection unavailable aaa, os v.%d", android.os.Build.VERSION.SDK_INT);
                }
            };
        } else {
            try {
                if (cm != null) {
                    cm.unregisterNetworkCallback(mWifiNetworkCallback);
                }
            } catch (Exception e) {
                Logger.t("Lercenker").e(e, "unregisterWifiNetworkCallback error");
            }
        }

        if (cm != null) {
            try {
                // No timeout: the request stays until onDestroy, so a WiFi network that turns up
                // or goes later still reaches onAvailable and onLost.
                cm.requestNetwork(request, mWifiNetworkCallback);
            } catch (Exception e) {
                Logger.t("Lercenker").e(e, "requestWifiNetwork error");
            }
        }
        // 监听WiFi是否可用变化 register Wifi receiver
        if (mWifiEnableChangedReceiver == null) {
            mWifiEnableChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Objects.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        // Only the two final states act; ENABLING, DISABLING and UNKNOWN fall
                        // through with no call. UNKNOWN is also the default when the extra is
                        // missing.
                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_DISABLED: {
                                onWifiDisable();
                                break;
                            }
                            case WifiManager.WIFI_STATE_ENABLED: {
                                onWifiEnable();
                                break;
                            }
                        }
                    }
                }
            };
        } else {
            this.unregisterReceiver(mWifiEnableChangedReceiver);
        }
        // 注册WiFi是否可用的广播接收器 register Wifi receiver Broadcast
        IntentFilter wifiEnableChangedFilter = new IntentFilter();
        wifiEnableChangedFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mWifiEnableChangedReceiver, wifiEnableChangedFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(mWifiEnableChangedReceiver, wifiEnableChangedFilter);
        }
    }

    /**
     * Nulls the field so the next registerDeviceNotification builds a fresh receiver instead of
     * unregistering one that is no longer registered.
     */
    private void unregisterDeviceNotification() {
        if (mDeviceNotificationReceiver != null) {
            this.unregisterReceiver(mDeviceNotificationReceiver);
            mDeviceNotificationReceiver = null;
        }
    }

    /**
     * Unregisters without a check, so it must only run after registerNetbridgeStateListener;
     * onCreate and onDestroy keep that pairing.
     */
    private void unregisterNetbridgeStateListener() {
        this.unregisterReceiver(mNetbridgeStateReceiver);
    }

    /**
     * The callback field is cleared only when unregistering succeeds; after a logged failure it
     * stays set.
     */
    private void unregisterWifiStateListener() {
        if (mWifiNetworkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    cm.unregisterNetworkCallback(mWifiNetworkCallback);
                    mWifiNetworkCallback = null;
                } catch (Exception e) {
                    Logger.t("Lercenker").e(e, "unregisterWifiNetworkCallback error");
                }
            }
        }
        if (mWifiEnableChangedReceiver != null) {
            this.unregisterReceiver(mWifiEnableChangedReceiver);
            mWifiEnableChangedReceiver = null;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WiFi and netbridge listening lasts from here to onDestroy, across onStop, so a stopped
        // activity still reacts to network changes.
        registerWifiStateListener();
        registerNetbridgeStateListener();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, so BaseMVPActivity releases the loading dialog and drops its
        // lifecycle receiver before these listeners are removed.
        super.onDestroy();
        unregisterWifiStateListener();
        unregisterNetbridgeStateListener();
    }

    /**
     * Empty hook; code is never -1 here, and data is the broadcast's string extra or null.
     */
    protected void onDeviceNotification(int code, String data) {

    }

    /**
     * When netbridge stops, the process is bound to WiFi; when it starts, BindType.NULL is passed
     * instead.
     */
    protected void onNetbridgeStateChanged(boolean started) {
        if (!started) {
            NetUtil.bindProcessToNetwork(this, NetUtil.BindType.WIFI);
        } else {
            NetUtil.bindProcessToNetwork(this, NetUtil.BindType.NULL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Device notifications are received only while the activity is started; broadcasts sent
        // while it is stopped are missed.
        registerDeviceNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterDeviceNotification();
    }

    /**
     * WiFi已关闭
     */
    protected void onWifiDisable() {

    }

    /**
     * WiFi已开启
     */
    protected void onWifiEnable() {

    }

    /**
     * WiFi网络是否连接
     *
     * @param connected true 已连接，false未连接
     */
    protected void onWifiStateChanged(boolean connected) {
        // Only a loss acts: Link is disconnected and the process binding is reset with
        // BindType.NULL. A connection (true) does nothing here and is left to subclasses.
        if (!connected) {
            Link.getInstance().disconnect();
            NetUtil.bindProcessToNetwork(this, NetUtil.BindType.NULL);
            Logger.t("Lercenker").e("onWifiStateChanged  : " + connected);
        }

    }


    /**
     * Built as a field initializer, so it exists from construction and is the same object for
     * register and unregister. A missing state extra reads as stopped (false), which binds the
     * process to WiFi.
     */
    private final BroadcastReceiver mNetbridgeStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_netbridge_state_changed".equals(action)) {
                boolean started = intent.getBooleanExtra("extra_netbridge_state", false);
                onNetbridgeStateChanged(started);
            }
        }
    };

}
