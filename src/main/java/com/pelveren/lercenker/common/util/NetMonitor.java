/*
 * Keeps one system network request per transport, cellular and Wi-Fi, and fans its availability
 * changes out to any number of app callbacks. init must run first: it creates the callback lists
 * and the ConnectivityManager, and while they are null, listen and cancel do nothing. The first
 * listen for a type registers a ConnectivityManager.NetworkCallback. That callback records the
 * current Network and an initialized flag, then calls dispatchNetStateChangedEvent. Each later new
 * listener is answered at once from the recorded state. cancel removes only an app callback;
 * release drops both system requests and all recorded state.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.base.logger.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 系统网络资源使用（这里提供wifi和cellular）监控封装
 */
public class NetMonitor {

    /**
     * Private event codes passed to dispatchNetStateChangedEvent to choose between onAvailable and
     * onLost.
     */
    private final int EVENT_AVAILABLE = 0x01;
    private final int EVENT_LOST = 0x02;

    /**
     * 移动网络标识
     */
    public static final int NET_CELLULAR = 0x01;
    /**
     * wifi网络标识
     */
    public static final int NET_WIFI = 0x02;
    /**
     * 是否已初始化WIFI网络状态
     */
    private boolean mWifiNetStateInitialized = false;
    /**
     * 是否已初始化手机网络状态
     */
    private boolean mCellularNetStateInitialized = false;

    /**
     * 移动网络请求监听，此监听是常驻的，
     * 用于requestNetwork
     */
    private ConnectivityManager.NetworkCallback mSystemCellularNetCb;
    /**
     * 用户维护的移动网络请求监听消息回复，可以记住多次请求
     */
    private List<NetRequestCallback> mUserCellularNetRequestCbCache;
    /**
     * wifi网络请求监听，参照移动网络，不做另述
     */
    private ConnectivityManager.NetworkCallback mSystemWifiNetCb;
    /**
     * The Wi-Fi counterpart of the cellular list: it is created in init, set to null by release,
     * and walked by dispatch for NET_WIFI events.
     */
    private List<NetRequestCallback> mUserWifiNetRequestCbCache;
    /**
     * 用于执行网络资源监听的变量
     */
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    /**
     * The context passed to init, kept as given and returned by getContext; release does not clear
     * it.
     */
    private Context mContext;
    /**
     * 移动网络资源（如果无效则为null）
     */
    private Network mCellularNet;
    /**
     * wifi网络资源（如果无效则为null）
     */
    private Network mWifiNet;

    private static NetMonitor mInstance;

    private NetMonitor() {
    }

    /**
     * Returns the shared instance, which holds no manager or lists until init is called on it.
     */
    public static NetMonitor getInstance() {
        if (mInstance == null) {
            synchronized (NetMonitor.class) {
                mInstance = new NetMonitor();
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     * @param context
     */
    public void init(Context context) {
        // Copy-on-write lists let dispatch iterate while listen or cancel change them. Calling
        // init again replaces the lists, so callbacks added earlier stop receiving events while an
        // existing system request stays registered.
        mUserWifiNetRequestCbCache = new CopyOnWriteArrayList<>();
        mUserCellularNetRequestCbCache = new CopyOnWriteArrayList<>();
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 将网络状态变化分发给对应网络类型的用户回调
     * @param netType
     * @param state
     * @param network
     */
    private void dispatchNetStateChangedEvent(int netType, int state, Network network) {
        // The cache lists are copy-on-write: the loop walks a snapshot, so listen or cancel from
        // the main thread or from inside onAvailable/onLost does not disturb it.
        List<NetRequestCallback> callbackList = null;
        // An unknown netType, or a list set to null by release, leaves callbackList null, and
        // nothing is delivered.
        if (netType == NET_CELLULAR) {
            callbackList = mUserCellularNetRequestCbCache;
        } else if (netType == NET_WIFI) {
            callbackList = mUserWifiNetRequestCbCache;
        }
        if (callbackList == null) {
            return;
        }
        for (NetRequestCallback callback : callbackList) {
            if (callback == null) {
                continue;
            }
            if (state == EVENT_AVAILABLE) {
                callback.onAvailable(netType, network);
            } else if (state == EVENT_LOST) {
                callback.onLost(netType, network);
            }
        }
    }

    /**
     * 移动网络请求
     * @param callback
     */
    private void requestCellularNet(NetRequestCallback callback) {
        if (mConnectivityManager == null) {
            return;
        }
        if (mUserCellularNetRequestCbCache == null) {
            return;
        }
        // Listening again with a callback already in the list neither adds a duplicate nor
        // triggers an immediate reply; that callback only waits for the next system event.
        boolean hasBeenRequested = mUserCellularNetRequestCbCache.contains(callback);
        if (!hasBeenRequested && callback != null) {
            mUserCellularNetRequestCbCache.add(callback);
        }
        // 已有了上个请求的网络状态，则将当前请求加入列表内后直接相应请求
        if (mCellularNetStateInitialized && !hasBeenRequested) {
            // Worked case: after the system has reported a network, a new callback gets
            // onAvailable with that Network here. After a loss, it gets onLost with null instead.
            // Either way the system request already exists, so the method returns.
            if (callback != null) {
                if (mCellularNet != null) {
                    callback.onAvailable(NET_CELLULAR, mCellularNet);
                } else {
                    callback.onLost(NET_CELLULAR, null);
                }
            }
            return;
        }
        // 开始监听属于移动网络的网络变化
        if (mSystemCellularNetCb == null) {
            // The cellular request asks for a network with internet capability on the cellular
            // transport.
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).
                    addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).
                    build();
            // Both overrides mark the state initialized, so from then on new listeners are
            // answered from mCellularNet. onLost clears mCellularNet, so null means no cellular
            // network is currently known.
            mSystemCellularNetCb = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    mCellularNet = network;
                    if (!mCellularNetStateInitialized) {
                        mCellularNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_AVAILABLE, network);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    mCellularNet = null;
                    if (!mCellularNetStateInitialized) {
                        mCellularNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_LOST, network);
                }
            };
            try {
                // requestNetwork asks the system to provide a matching network and keeps calling
                // back until the callback is unregistered. If it throws, the callback field stays
                // set, so later listen calls do not retry until release.
                mConnectivityManager.requestNetwork(request, mSystemCellularNetCb);
            } catch (Exception e) {
                Logger.t("Lercenker").e(e, "requestCellularNetwork error");
            }

        }
    }

    /**
     * wifi网络请求
     * @param callback
     */
    private void requestWifiNet(NetRequestCallback callback) {
        if (mConnectivityManager == null) {
            return;
        }
        if (mUserWifiNetRequestCbCache == null) {
            return;
        }
        boolean hasBeenRequested = mUserWifiNetRequestCbCache.contains(callback);
        if (!hasBeenRequested && callback != null) {
            mUserWifiNetRequestCbCache.add(callback);
        }
        if (mWifiNetStateInitialized && !hasBeenRequested) {
            if (callback != null) {
                if (mWifiNet != null) {
                    callback.onAvailable(NET_WIFI, mWifiNet);
                } else {
                    callback.onLost(NET_WIFI, null);
                }
            }
            return;
        }
        if (mSystemWifiNetCb == null) {
            // The Wi-Fi request uses the Wi-Fi transport with the not-restricted capability,
            // rather than the internet capability used for cellular.
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            // Mirrors the cellular callback: it updates mWifiNet and mWifiNetStateInitialized
            // before notifying the Wi-Fi list.
            mSystemWifiNetCb = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    mWifiNet = network;
                    if (!mWifiNetStateInitialized) {
                        mWifiNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_WIFI, EVENT_AVAILABLE, network);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    mWifiNet = null;
                    if (!mWifiNetStateInitialized) {
                        mWifiNetStateInitialized = true;
                    }
                    dispatchNetStateChangedEvent(NET_WIFI, EVENT_LOST, network);
                }
            };
            try {
                mConnectivityManager.requestNetwork(request, mSystemWifiNetCb);
            } catch (Exception e) {
                Logger.t("Lercenker").e(e, "requestWifiNetwork error");
            }
        }
    }

    /**
     * @param netType specify netType
     * @param listen request relative listener
     */
    public void listen(int netType, NetRequestCallback listen) {
        // Any netType other than NET_CELLULAR or NET_WIFI is ignored.
        if (netType == NET_CELLULAR) {
            requestCellularNet(listen);
        } else if (netType == NET_WIFI) {
            requestWifiNet(listen);
        }
    }

    /**
     * @param netType specify netType
     * @param listen  request relative listener
     */
    public void cancel(int netType, NetRequestCallback listen) {
        if (netType == NET_CELLULAR) {
            if (mUserCellularNetRequestCbCache != null) {
                // Only the app callback is dropped. The system request stays registered and keeps
                // updating the recorded network, even when the list becomes empty.
                mUserCellularNetRequestCbCache.remove(listen);
            }
        } else if (netType == NET_WIFI) {
            if (mUserWifiNetRequestCbCache != null) {
                mUserWifiNetRequestCbCache.remove(listen);
            }
        }
    }

    /**
     * unregister system level request for network resource
     */
    private void unregisterSystemNetworkRequest(ConnectivityManager.NetworkCallback request) {
        // Null callbacks are skipped, and an unregister failure is logged rather than thrown, so
        // release can finish clearing state.
        if (request != null && mConnectivityManager != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(request);
            } catch (Exception e) {
                Logger.t("Lercenker").e(e, "unregisterNetworkCallback error");
            }
        }
    }

    /**
     * Unregisters both system requests and drops the caches and managers. After this, listen does
     * nothing until init runs again. The last networks and the initialized flags are reset, so
     * the next listen registers a new system request.
     */
    public void release() {
        unregisterSystemNetworkRequest(mSystemCellularNetCb);
        // Unregistering must come before nulling, because once the field is null the old callback
        // can no longer be unregistered.
        mSystemCellularNetCb = null;
        unregisterSystemNetworkRequest(mSystemWifiNetCb);
        mSystemWifiNetCb = null;
        if (mUserCellularNetRequestCbCache != null) {
            mUserCellularNetRequestCbCache.clear();
            mUserCellularNetRequestCbCache = null;
        }
        if (mUserWifiNetRequestCbCache != null) {
            mUserWifiNetRequestCbCache.clear();
            mUserWifiNetRequestCbCache = null;
        }
        mConnectivityManager = null;
        mWifiManager = null;
        mCellularNetStateInitialized = false;
        mWifiNetStateInitialized = false;
        mCellularNet = null;
        mWifiNet = null;
    }

    /**
     * The last Wi-Fi network reported by the system callback; it is null before the first report,
     * after a loss, or after release.
     */
    public Network getWifiNet() {
        return mWifiNet;
    }

    /**
     * The cellular counterpart of getWifiNet, with the same null cases.
     */
    public Network getCellularNet() {
        return mCellularNet;
    }

    /**
     * listener for request for network, monitoring different kind of network and return the result
     */
    public interface NetRequestCallback {
        /**
         * be called when network available
         *
         * @param net available network instance
         */
        void onAvailable(int netType, @Nullable Network net);
        /**
         * be called when network lost
         *
         * @param net network
         */
        void onLost(int netType, @Nullable Network net);
    }
}
