/*
 * Stand-in for the Bluetooth LE library: the listener of the adapter turning on or off.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
