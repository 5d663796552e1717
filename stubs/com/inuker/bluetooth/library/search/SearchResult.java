/*
 * Stand-in for the Bluetooth LE library's scan result: the address and name of a device found.
 */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * Keeps no rssi or scan record, unlike the library.
 */
public class SearchResult {
    private final String mac;
    private final String name;

    @SuppressWarnings("MissingPermission")
    public SearchResult(BluetoothDevice device) {
        mac = device.getAddress();
        name = device.getName();
    }

    /** The device's address. */
    public String getAddress() {
        return mac;
    }

    /** The device's name, or null. */
    public String getName() {
        return name;
    }
}
