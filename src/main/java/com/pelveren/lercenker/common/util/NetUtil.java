/*
 * Static network helpers with no shared state. bindProcessToNetwork pins the process default
 * network to the first Wi-Fi or mobile Network found, or clears that pin. httpPost and
 * responseContent send one HTTP request, either over a given Network or, when it is null, over the
 * default route that such a binding changes. The remaining methods read Wi-Fi state, the Wi-Fi
 * DHCP server address through ip4IntToString, and the cellular data switch.
 */
package com.pelveren.lercenker.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络相关工具类
 */
public class NetUtil {

    /**
     * 移动网络、WIFI、未连接
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ BindType.NULL, BindType.WIFI, BindType.MOBILE})
    public @interface BindType {
        int NULL = 0; //未绑定
        int WIFI = 1;
        int MOBILE = 2;
    }

    /**
     * 将进程绑定到指定类型的网络，NULL则解除绑定
     *
     * @param bindType
     */
    public static boolean bindProcessToNetwork(Context context, @BindType int bindType) {
        boolean bindResult = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null to either API removes the process binding. bindProcessToNetwork is used
        // from Android 6.0, setProcessDefaultNetwork before it.
        if (bindType == BindType.NULL) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                bindResult = connectivityManager.bindProcessToNetwork(null);
            } else {
                bindResult = ConnectivityManager.setProcessDefaultNetwork(null);
            }
            Logger.t("Lercenker").d("clear process net bind: " + bindResult);
        } else {
            Network[] networks = connectivityManager.getAllNetworks();
            // Networks are checked in getAllNetworks order, and the first one of the requested
            // type is bound before the method returns; with no match the result stays false.
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && bindType == BindType.WIFI) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        bindResult = connectivityManager.bindProcessToNetwork(network);
                    } else {
                        bindResult = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    Logger.t("Lercenker").d("bind process to wifi net: " + bindResult);
                    return bindResult;
                } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && bindType == BindType.MOBILE) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        bindResult = connectivityManager.bindProcessToNetwork(network);
                    } else {
                        bindResult = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    Logger.t("Lercenker").d("bind process to mobile net: " + bindResult);
                    return bindResult;
                }
            }
            // Reached only when no network matched; an unknown bind type is logged and also
            // returns false.
            if (bindType != BindType.WIFI && bindType != BindType.MOBILE) {
                Logger.t("Lercenker").d("undefined bind type: " + bindType);
            }
        }
        return bindResult;
    }

    public static String httpPost(String httpURL, String data, Network net) throws IOException {
        URL requestUrl = new URL(httpURL);
        // With a Network, the connection goes out over it regardless of the process binding; with
        // null, it uses the process default.
        HttpURLConnection conn = (HttpURLConnection) (net == null ? requestUrl.openConnection() : net.openConnection(requestUrl));
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = data.getBytes("utf-8");
            os.write(input, 0, input.length);
        }
        // getInputStream throws IOException for an HTTP status of 400 and up, and that exception
        // reaches the caller. readLine drops line breaks, so a multi-line reply comes back joined,
        // decoded with the platform default charset.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            StringBuilder response = new StringBuilder();
            String responseLine;
            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine);
            }
            return response.toString();
        }
    }


    /**
     * 当前连接的是否为特定的wifi
     * @param context
     * @return
     */
    public static boolean isSpecificWiFi(@NonNull Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String serverIp = null;
        // A missing WifiManager or DhcpInfo leaves serverIp null, which matches none of the
        // addresses below, so the result is false.
        if (wm != null) {
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            if (dhcpInfo == null) {
                serverIp = null;
            } else {
                serverIp = ip4IntToString(dhcpInfo.serverAddress);
            }
        }
        return "192.168.1.254".equals(serverIp) || "192.168.0.1".equals(serverIp)
                ||"192.72.1.1".equals(serverIp) || "192.168.1.1".equals(serverIp) ;
    }

    /**
     * WiFi是否已打开
     */
    public static boolean isWifiEnabled(@NonNull Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static String ip4IntToString(final int ip) {
        // The lowest byte becomes the first octet: 0x0101A8C0 gives 192.168.1.1. Masking each
        // shift with 0xFF keeps sign extension out of negative values.
        return (ip & 0x000000FF) +
                "." + ((ip >> 8) & 0x000000FF) +
                "." + ((ip >> 16) & 0x000000FF) +
                "." + ((ip >> 24) & 0x000000FF);
    }

    /**
     * 移动网络是否可用
     *
     * @param context
     * @return 是否可用
     */
    @SuppressWarnings("JavadocReference")
    @SuppressLint({ "DiscouragedPrivateApi", "MissingPermission" })
    // 需要READ_PHONE_STATE权限
    public static boolean isCellularEnabled(Context context) {
        boolean isMobileDataEnable = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no SIM the data state is not read, and the result stays false.
            if (TelephonyManager.SIM_STATE_ABSENT != telephonyManager.getSimState()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    isMobileDataEnable = telephonyManager.isDataEnabled();
                } else {
                    // Before Android 8.0 isDataEnabled is not available, so the hidden
                    // getDataEnabled is called by reflection. Any failure there, a missing
                    // permission, or a null manager ends in the catch and returns false.
                    Method getMobileDataEnabledMethod = TelephonyManager.class.getDeclaredMethod("getDataEnabled");
                    getMobileDataEnabledMethod.setAccessible(true);
                    isMobileDataEnable = (Boolean) getMobileDataEnabledMethod.invoke(telephonyManager);
                }
            }
        } catch (Exception e) {
            Logger.t("Lercenker").e(e, "test cellular available catch exception");
        }
        return isMobileDataEnable;
    }

    public static String responseContent(String url, Network net) {
        // A null or empty url returns null, while every other failure returns an empty string, so
        // the two cases can be told apart.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String value = "";
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) ( net == null ? requestUrl.openConnection() :  net.openConnection(requestUrl));
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Content-type","text/html");
            // getResponseCode sends the request. Because the stream is opened before the status
            // check, an error status makes getInputStream throw, and the catch turns that into an
            // empty result. Any other code besides 200 also returns empty.
            int code = conn.getResponseCode();
            try (InputStream is = conn.getInputStream()) {
                if (code != 200) {
                    return value;
                }
                StringWriter writer = new StringWriter();
                // Reads 1024-char chunks as UTF-8 and keeps line breaks, unlike httpPost.
                char[] buffer = new char[1024];
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                value = writer.toString();
            }
        } catch (Exception e) {
            // After any failure the method returns whatever value holds, which is empty unless the
            // whole body had already been read.
            e.printStackTrace();
        }
        return value;
    }
}
