/*
 * Stand-in for the Bluetooth LE library: the listener of bond state changes.
 */
package com.inuker.bluetooth.library.receiver.listener;

public interface BluetoothBondListener {
    /** The bond state of mac is now bondState (BluetoothDevice.BOND_*). */
    void onBondStateChanged(String mac, int bondState);
}
