/*
 * A network request unit: a URL, a response callback, and separate Wi-Fi and cellular request
 * methods.
 */
package com.pelveren.lercenker.main.contract;

import android.net.Network;

public interface NetTask {
    String getUrl();

    void response(String response);

    String requestWifi();

    String requestCellular(Network network);
}
