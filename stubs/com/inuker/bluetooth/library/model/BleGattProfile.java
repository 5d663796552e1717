/*
 * Stand-in for the Bluetooth LE library's GATT profile: the services that a connected device
 * offers, as read from Android's BluetoothGatt.
 */
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {
    private final List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService service : gattServices) {
            services.add(new BleGattService(service));
        }
    }

    /** The services. */
    public List<BleGattService> getServices() {
        return services;
    }
}
