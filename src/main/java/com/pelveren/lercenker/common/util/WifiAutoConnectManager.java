/*
 * Connects the device to a Wi-Fi network from an SSID and passphrase, and reports the outcome
 * through a listener the caller supplies. connectToWifi stores the listener and picks a path by
 * SDK level. On Q and later it asks ConnectivityManager for a network matching a
 * WifiNetworkSpecifier and binds the process to that network once it is available. On earlier
 * levels it reuses or adds a WifiConfiguration and enables it through WifiManager. The Q callbacks
 * read the listener field only when they fire, so a later connectToWifi call redirects results
 * that are still pending.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.pelveren.android.base.logger.Logger;

import java.util.List;

public class WifiAutoConnectManager {

    /**
     * Both private connect methods call this without checking it, so connectToWifi must assign it
     * before dispatching.
     */
    private AutoConnectWifiListener mAutoConnectWifiListener;


    /**
     * Both paths report success and failure; onWifiUnavailable comes only from the Q-and-later
     * request, when the system finds no matching network.
     */
    public interface AutoConnectWifiListener {
        void onConnectWifiSuccess();
        void onConnectWifiFail();
        void onWifiUnavailable();
    }

    private Context mContext;
    //WIFI管理器
    private WifiManager mWifiManager;

    /**
     * Used as the priority of a newly added configuration only; a reused configuration keeps its
     * own priority.
     */
    private final static int MAX_PRIORITY = 99999;

    /**
     * The WifiManager is looked up once here, while the ConnectivityManager is fetched on each
     * Q-and-later request.
     */
    public WifiAutoConnectManager(Context context) {
        mContext = context;
        this.mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 小于Android Q
     *
     * @param ssid
     * @param pwd
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectToWifiBelowQ(String ssid, String pwd) {
        // getConfiguredNetworks can return null, so the loop is guarded and a null list falls
        // through to adding a new configuration.
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if(existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Stored SSIDs carry surrounding double quotes, so the bare ssid is quoted before
                // comparing: ssid Cam1 matches the stored value "Cam1". The first match is enabled
                // and the method returns without adding a duplicate entry.
                if (existingConfig.SSID != null && existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    Logger.t("Lercenker").d("connectToWifiBelowQ: 已有该网络配置");
                    // Passing true asks the system to disable other networks; success is reported
                    // from this boolean alone, before any connection state is observed.
                    boolean enableNetwork = mWifiManager.enableNetwork(existingConfig.networkId, true);
                    mWifiManager.saveConfiguration();
                    if (enableNetwork) {
                        mAutoConnectWifiListener.onConnectWifiSuccess();
                        Logger.t("Lercenker").d("connectToWifiBelowQ: 连接成功");
                    } else {
                        mAutoConnectWifiListener.onConnectWifiFail();
                        Logger.t("Lercenker").d("connectToWifiBelowQ: 连接失败");
                    }
                    return;
                }
            }
        }
        // A new configuration is built with the SSID and key both wrapped in quotes, the form the
        // framework expects for plain-text values.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";    //网络SSID
        wifiConfig.preSharedKey = "\"" + pwd + "\"";    //网络密码
        wifiConfig.hiddenSSID = false;
        wifiConfig.priority = MAX_PRIORITY;         //提高优先级
        //加入网络，返回值为网络ID，失败返回-1
        int netId = mWifiManager.addNetwork(wifiConfig);
        // When addNetwork returns -1, the connection fails.
        if (netId != -1) {
            boolean enableNetwork = mWifiManager.enableNetwork(netId, true);
            mWifiManager.saveConfiguration();
            if(enableNetwork) {
                mAutoConnectWifiListener.onConnectWifiSuccess();
                Logger.t("Lercenker").d("connectToWifiBelowQ: 连接成功");
            } else{
                mAutoConnectWifiListener.onConnectWifiFail();
                Logger.t("Lercenker").d("connectToWifiBelowQ: 连接失败");
            }
        } else {
            // addNetwork rejected the configuration, so nothing is enabled or saved and failure is
            // reported at once.
            mAutoConnectWifiListener.onConnectWifiFail();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectToWifiAboveQ(String ssid, String pwd) {
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(pwd)
                .build();

        // 指定对应的Wi-Fi网络请求
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                //不要使用互联网连接能力
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();

        final ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The callbacks arrive asynchronously after connectToWifi has returned, and can fire more
        // than once while the request stays registered.
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                // Binding routes this process's new sockets over the requested Wi-Fi even though
                // it lacks internet; success means only that the bind succeeded.
                boolean res = connectivityManager.bindProcessToNetwork(network);
                if (res) {
                    mAutoConnectWifiListener.onConnectWifiSuccess();
                    Logger.t("Lercenker").d("WiFi connected successfully");
                } else{
                    mAutoConnectWifiListener.onConnectWifiFail();
                    Logger.t("Lercenker").d("Failed to connect to WiFi");
                }
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                // Passing null undoes the bind so traffic returns to the default network; the
                // listener is not told about the loss.
                connectivityManager.bindProcessToNetwork(null);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Logger.t("Lercenker").d("onUnavailable");
                mAutoConnectWifiListener.onWifiUnavailable();
            }
        });

    }


    /**
     * 连接WI—FI
     * @param ssid
     * @param pwd
     */
    public void connectToWifi(String ssid, String pwd, AutoConnectWifiListener autoConnectWifiListener) {
        // Stored first because both paths, including the later asynchronous callbacks, read this
        // field.
        mAutoConnectWifiListener = autoConnectWifiListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectToWifiAboveQ(ssid, pwd);
        } else {
            connectToWifiBelowQ(ssid, pwd);
        }
    }
}
