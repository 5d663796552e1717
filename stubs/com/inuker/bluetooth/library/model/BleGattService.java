/*
 * Stand-in for the Bluetooth LE library's GATT service: its uuid and characteristics, read from
 * Android's BluetoothGattService.
 */
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattService {
    private final UUID uuid;
    private final List<BleGattCharacter> characters = new ArrayList<>();

    public BleGattService(BluetoothGattService service) {
        uuid = service.getUuid();
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            characters.add(new BleGattCharacter(characteristic.getUuid()));
        }
    }

    /** The characteristics, in the device's order. */
    public List<BleGattCharacter> getCharacters() {
        return characters;
    }

    /** The service uuid. */
    public UUID getUUID() {
        return uuid;
    }

    @Override
    public String toString() {
        return "BleGattService{uuid=" + uuid + ", characters=" + characters + "}";
    }
}
