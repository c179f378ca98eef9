/*
 * Keeps one shared manager that requests a cellular network and a Wi-Fi network from
 * ConnectivityManager and relays their availability and loss to listeners registered per type.
 * init must run first: it creates the listener lists and fetches the system services, and without
 * it addListener returns early. addListener routes to requestCellularNetwork or
 * requestWifiNetwork. These register the listener, replay the last known state to a newcomer once
 * a callback has fired, and otherwise issue at most one network request per type. The system
 * callbacks store the network, set the flag and call notifyListeners, and release unregisters both
 * callbacks and resets all state.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;

import com.pelveren.android.base.logger.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OtaNetworkManager {
    public Context context;
    /**
     * Non-null while a cellular request is registered with the system; requestCellularNetwork
     * checks it so repeated listeners do not create more requests.
     */
    public ConnectivityManager.NetworkCallback cellularCallback = null;
    /**
     * Last network from onAvailable, set to null by onLost and release. It is replayed to
     * listeners that join after the first callback.
     */
    public Network cellularNetwork = null;
    public ConnectivityManager.NetworkCallback wifiCallback = null;
    public Network wifiNetwork = null;
    public static OtaNetworkManager instance;
    /**
     * Type codes accepted by addListener, removeListener and notifyListeners and passed on to
     * listeners. Any other value is ignored by those methods.
     */
    public static final int cellularType = 1;
    public static final int wifiType = 2;
    public final int cellularNetworkType = 1;
    public final int wifiNetworkType = 2;
    /**
     * These flags mean a callback has fired at least once, not that the network is up. onLost also
     * sets them, and release clears them.
     */
    public boolean wifiAvailable = false;
    public boolean cellularAvailable = false;
    /**
     * Set by init and cleared by release. While null, both request methods return without
     * registering a listener.
     */
    public ConnectivityManager connectivityManager = null;
    public WifiManager wifiManager = null;
    public List<OtaListener> wifiListeners = null;
    public List<OtaListener> cellularListeners = null;

    /**
     * Receives the type code and the Network. onNetworkLost may get a null network when a newcomer
     * is told that the last event was a loss.
     */
    public interface OtaListener {
        void onNetworkAvailable(int networkType, Network network);

        void onNetworkLost(int networkType, Network network);
    }

    public OtaNetworkManager() {
    }

    /**
     * Returns the shared instance, creating it on first call. The new instance has no lists or
     * services until init is called on it.
     */
    public static OtaNetworkManager getInstance() {
        if (instance == null) {
            synchronized (OtaNetworkManager.class) {
                instance = new OtaNetworkManager();
            }
        }
        return instance;
    }

    // event 1 means the network became available, 2 means it was lost
    public final void notifyListeners(int networkType, int event, Network network) {
        // Picks the list by type. An unknown type, or a list that is null before init or after
        // release, ends the call without notifying anyone.
        List<OtaListener> list;
        if (networkType == cellularType) {
            list = this.cellularListeners;
        } else if (networkType == wifiType) {
            list = this.wifiListeners;
        } else {
            list = null;
        }
        if (list == null) {
            return;
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener added or removed inside
        // a callback does not change who is notified in this pass.
        for (OtaListener otaListener : list) {
            if (otaListener != null) {
                // Any event code other than 1 or 2 is skipped.
                if (event == 1) {
                    otaListener.onNetworkAvailable(networkType, network);
                } else if (event == 2) {
                    otaListener.onNetworkLost(networkType, network);
                }
            }
        }
    }

    /**
     * Only the list entry is removed. The network request stays registered, even when the list
     * becomes empty, until release.
     */
    public void removeListener(int networkType, OtaListener otaListener) {
        if (networkType == cellularType) {
            List<OtaListener> list = this.cellularListeners;
            if (list != null) {
                list.remove(otaListener);
            }
        } else if (networkType == wifiType) {
            List<OtaListener> wifiList = this.wifiListeners;
            if (wifiList != null) {
                wifiList.remove(otaListener);
            }
        }
    }

    /**
     * Exceptions from unregisterNetworkCallback are logged and swallowed, so release always goes
     * on to the Wi-Fi callback and the state reset.
     */
    public final void unregisterCallback(ConnectivityManager.NetworkCallback networkCallback) {
        if (networkCallback != null && this.connectivityManager != null) {
            try {
                this.connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Logger.t("OTAManager").e(e, "unregisterNetworkCallback error");
            }
        }
    }

    /**
     * Null until init has run, and unchanged by release.
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Null until Wi-Fi onAvailable fires, and again after onLost or release.
     */
    public Network getWifiNetwork() {
        return this.wifiNetwork;
    }

    /**
     * Replaces both listener lists with empty ones, dropping any existing listeners. The lists are
     * copy-on-write, so listeners can be added or removed while callbacks are delivered. System
     * services come from the application context.
     */
    public void init(Context context) {
        this.wifiListeners = new CopyOnWriteArrayList<>();
        this.cellularListeners = new CopyOnWriteArrayList<>();
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.context = context;
    }

    /**
     * Types other than 1 and 2 are ignored.
     */
    public void addListener(int networkType, OtaListener otaListener) {
        if (networkType == cellularType) {
            requestCellularNetwork(otaListener);
        } else if (networkType == wifiType) {
            requestWifiNetwork(otaListener);
        }
    }

    public final void requestCellularNetwork(final OtaListener otaListener) {
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager == null) {
            return;
        }
        List<OtaListener> list = this.cellularListeners;
        if (list == null) {
            return;
        }
        // contains decides whether this listener is new. A repeat call is not added twice and gets
        // no replay, but it still reaches the request step below.
        boolean contains = list.contains(otaListener);
        if (!contains && otaListener != null) {
            this.cellularListeners.add(otaListener);
        }
        // Once a callback has fired, a newcomer gets the stored state at once and no new request
        // is made, because the existing one stays active. A null cellularNetwork means the last
        // event was onLost, so it is reported as a loss with a null network. Example: after
        // onAvailable(n), a new listener immediately gets onNetworkAvailable(1, n).
        if (this.cellularAvailable && !contains) {
            if (otaListener != null) {
                if (this.cellularNetwork == null) {
                    otaListener.onNetworkLost(cellularType, null);
                    return;
                } else {
                    otaListener.onNetworkAvailable(cellularType, this.cellularNetwork);
                    return;
                }
            }
            // A null listener is never added; when the state is already known, nothing else
            // happens.
            return;
        }
        // Before the first callback fires, later listeners join the list here and wait for that
        // callback instead of starting another request.
        if (this.cellularCallback == null) {
            // The cellular request requires the INTERNET capability on the cellular transport.
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // The network is stored before listeners are notified, so a listener calling
                    // getCellularNetwork inside the callback sees it.
                    OtaNetworkManager.this.cellularNetwork = network;
                    if (!OtaNetworkManager.this.cellularAvailable) {
                        OtaNetworkManager.this.cellularAvailable = true;
                    }
                    OtaNetworkManager.this.notifyListeners(OtaNetworkManager.cellularType, 1, network);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // The field is cleared before notifying, but the lost network itself is still
                    // passed to listeners.
                    OtaNetworkManager.this.cellularNetwork = null;
                    if (!OtaNetworkManager.this.cellularAvailable) {
                        OtaNetworkManager.this.cellularAvailable = true;
                    }
                    OtaNetworkManager.this.notifyListeners(OtaNetworkManager.cellularType, 2, network);
                }
            };
            // Assigned before requestNetwork and cleared if that call throws, so a later listener
            // makes the request again.
            this.cellularCallback = networkCallback;
            try {
                connectivityManager.requestNetwork(request, networkCallback);
            } catch (Exception e) {
                this.cellularCallback = null;
                Logger.t("OTAManager").e(e, "requestCellularNetwork error");
            }
        }
    }

    /**
     * Null until cellular onAvailable fires, and again after onLost or release.
     */
    public Network getCellularNetwork() {
        return this.cellularNetwork;
    }

    /**
     * Follows the same steps as requestCellularNetwork, using the Wi-Fi list, fields and type code
     * 2.
     */
    public final void requestWifiNetwork(final OtaListener otaListener) {
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager == null) {
            return;
        }
        List<OtaListener> list = this.wifiListeners;
        if (list == null) {
            return;
        }
        boolean contains = list.contains(otaListener);
        if (!contains && otaListener != null) {
            this.wifiListeners.add(otaListener);
        }
        if (this.wifiAvailable && !contains) {
            if (otaListener != null) {
                if (this.wifiNetwork == null) {
                    otaListener.onNetworkLost(wifiType, null);
                    return;
                } else {
                    otaListener.onNetworkAvailable(wifiType, this.wifiNetwork);
                    return;
                }
            }
            return;
        }
        if (this.wifiCallback == null) {
            // Unlike the cellular request, this one does not add INTERNET, so matching a Wi-Fi
            // network does not depend on that capability.
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Stored before notifying, so getWifiNetwork returns it inside listener
                    // callbacks.
                    OtaNetworkManager.this.wifiNetwork = network;
                    if (!OtaNetworkManager.this.wifiAvailable) {
                        OtaNetworkManager.this.wifiAvailable = true;
                    }
                    OtaNetworkManager.this.notifyListeners(OtaNetworkManager.wifiType, 1, network);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Cleared before notifying; listeners still receive the lost network as an
                    // argument.
                    OtaNetworkManager.this.wifiNetwork = null;
                    if (!OtaNetworkManager.this.wifiAvailable) {
                        OtaNetworkManager.this.wifiAvailable = true;
                    }
                    OtaNetworkManager.this.notifyListeners(OtaNetworkManager.wifiType, 2, network);
                }
            };
            // Assigned before requestNetwork and cleared if that call throws, so a later listener
            // makes the request again.
            this.wifiCallback = networkCallback;
            try {
                connectivityManager.requestNetwork(request, networkCallback);
            } catch (Exception e) {
                this.wifiCallback = null;
                Logger.t("OTAManager").e(e, "requestWifiNetwork error");
            }
        }
    }

    /**
     * After release, addListener does nothing until init runs again. Availability flags and stored
     * networks are cleared, so the next request starts afresh.
     */
    public void release() {
        // Each callback is unregistered before its field is cleared. Clearing first would leave
        // the request with the system and no reference left to unregister it.
        unregisterCallback(this.cellularCallback);
        this.cellularCallback = null;
        this.cellularNetwork = null;
        this.cellularAvailable = false;
        unregisterCallback(this.wifiCallback);
        this.wifiCallback = null;
        this.wifiNetwork = null;
        this.wifiAvailable = false;
        // The lists are emptied and then set to null. Anyone still holding a list sees it empty,
        // and the null fields make the request methods and notifyListeners return early.
        List<OtaListener> list = this.cellularListeners;
        if (list != null) {
            list.clear();
            this.cellularListeners = null;
        }
        List<OtaListener> wifiList = this.wifiListeners;
        if (wifiList != null) {
            wifiList.clear();
            this.wifiListeners = null;
        }
        this.connectivityManager = null;
        this.wifiManager = null;
    }
}
