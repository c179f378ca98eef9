/*
 * A process-wide singleton that turns Android's network callbacks for cellular and Wi-Fi into
 * per-type lists of callbacks. init must run first to supply a ConnectivityManager. requestNetwork
 * then adds a callback and, for the first callback of a type, files one system request. Each
 * system event goes through dispatch, which records the type's latest network and passes the event
 * to that type's callbacks. Callbacks added later get the recorded state replayed at once.
 * unregister drops everything, so init is needed again.
 */
package com.pelveren.open.android.netbridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the cellular and the Wi-Fi network for NetBridgeService, which runs in its own process
 * and so keeps its own monitor. Types: 1 cellular, 2 Wi-Fi.
 */
public class NetMonitor {
    private static final String TAG = "NetMonitor";
    public static final int NET_CELLULAR = 1;
    public static final int NET_WIFI = 2;

    private static NetMonitor sInstance;

    private ConnectivityManager mConnectivityManager;
    private final List<NetRequestCallback> mCellularCallbacks = new ArrayList<>();
    private final List<NetRequestCallback> mWifiCallbacks = new ArrayList<>();
    private ConnectivityManager.NetworkCallback mSystemCellularCb;
    private ConnectivityManager.NetworkCallback mSystemWifiCb;
    // null until the first event of that type, then the network or null when lost
    private Network mCellularNet;
    private Network mWifiNet;
    /**
     * The known flags tell "no event yet" apart from "lost", since both leave the network field
     * null.
     */
    private boolean mCellularKnown;
    private boolean mWifiKnown;

    private NetMonitor() {
    }

    public static synchronized NetMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new NetMonitor();
        }
        return sInstance;
    }

    /**
     * Only the application context is used, so the manager does not hold an activity.
     */
    public void init(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Adds the callback for the type and starts the system request once. A type whose state is
     * already known answers the new callback at once.
     */
    public void requestNetwork(int type, NetRequestCallback callback) {
        // Before init, or with a null callback, the call does nothing: no error and no later
        // replay.
        if (mConnectivityManager == null || callback == null) {
            return;
        }
        List<NetRequestCallback> callbacks = type == NET_CELLULAR ? mCellularCallbacks
                : type == NET_WIFI ? mWifiCallbacks : null;
        // An unknown type or a callback already in the list is ignored, so each callback hears a
        // type's events once.
        if (callbacks == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        boolean known = type == NET_CELLULAR ? mCellularKnown : mWifiKnown;
        // A known state is replayed as onAvailable with the network, or as onLost with a null
        // network. No system request is needed, since known is only set by that type's system
        // callback.
        if (known) {
            Network net = type == NET_CELLULAR ? mCellularNet : mWifiNet;
            if (net != null) {
                callback.onAvailable(type, net);
            } else {
                callback.onLost(type, null);
            }
            return;
        }
        if (type == NET_CELLULAR && mSystemCellularCb == null) {
            mSystemCellularCb = systemCallback(NET_CELLULAR);
            request(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), mSystemCellularCb);
        } else if (type == NET_WIFI && mSystemWifiCb == null) {
            mSystemWifiCb = systemCallback(NET_WIFI);
            // Unlike the cellular request, the Wi-Fi one does not ask for internet capability, so
            // a Wi-Fi network without internet access can still match.
            request(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), mSystemWifiCb);
        }
    }

    /**
     * A failed system request is only logged. The system callback field stays set, so later calls
     * for that type don't ask again until unregister.
     */
    private void request(NetworkRequest request, ConnectivityManager.NetworkCallback cb) {
        try {
            mConnectivityManager.requestNetwork(request, cb);
        } catch (Exception e) {
            Log.e(TAG, "request network error: " + e);
        }
    }

    private ConnectivityManager.NetworkCallback systemCallback(int type) {
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                dispatch(type, network, true);
            }

            @Override
            public void onLost(@NonNull Network network) {
                dispatch(type, network, false);
            }
        };
    }

    private void dispatch(int type, Network network, boolean available) {
        List<NetRequestCallback> callbacks;
        if (type == NET_CELLULAR) {
            // Any loss clears the stored network, whichever network was lost.
            mCellularNet = available ? network : null;
            mCellularKnown = true;
            // Callbacks are run from a copy, so one that calls requestNetwork while running does
            // not change the list being walked.
            callbacks = new ArrayList<>(mCellularCallbacks);
        } else {
            mWifiNet = available ? network : null;
            mWifiKnown = true;
            callbacks = new ArrayList<>(mWifiCallbacks);
        }
        for (NetRequestCallback cb : callbacks) {
            if (available) {
                cb.onAvailable(type, network);
            } else {
                cb.onLost(type, network);
            }
        }
    }

    /**
     * Drops the system requests and every callback; init and requestNetwork start again.
     */
    public void unregister() {
        for (ConnectivityManager.NetworkCallback cb : new ConnectivityManager.NetworkCallback[]{mSystemCellularCb, mSystemWifiCb}) {
            if (cb != null && mConnectivityManager != null) {
                try {
                    mConnectivityManager.unregisterNetworkCallback(cb);
                } catch (Exception e) {
                    Log.e(TAG, "unregister network callback error: " + e);
                }
            }
        }
        mSystemCellularCb = null;
        mSystemWifiCb = null;
        mCellularCallbacks.clear();
        mWifiCallbacks.clear();
        mCellularKnown = false;
        mWifiKnown = false;
        mCellularNet = null;
        mWifiNet = null;
        // Clearing the manager makes requestNetwork a no-op until init runs again.
        mConnectivityManager = null;
    }

    public interface NetRequestCallback {
        /**
         * net is null only when a known lost state is replayed to a newly added callback.
         */
        void onAvailable(int netType, @Nullable Network net);

        void onLost(int netType, @Nullable Network net);
    }
}
