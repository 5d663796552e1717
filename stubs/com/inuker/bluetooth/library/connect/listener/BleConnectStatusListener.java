/*
 * Stand-in for the Bluetooth LE library: the connect status listener of one device.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    /** The connection of mac changed: 16 connected, 32 disconnected. */
    void onConnectStatusChanged(String mac, int status);
}
