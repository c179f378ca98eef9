// Stand-in for FastBle's com.clj.fastble.data.BleDevice (the FastBle library is not served here):
// a scanned Bluetooth LE device, with only what BleListAdapter reads.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice mDevice;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    @SuppressWarnings("MissingPermission")
    public String getName() {
        return mDevice == null ? null : mDevice.getName();
    }

    public String getMac() {
        return mDevice == null ? null : mDevice.getAddress();
    }
}
