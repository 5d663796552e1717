/*
 * Stand-in for the Bluetooth LE library's GATT characteristic: its uuid.
 */
package com.inuker.bluetooth.library.model;

import java.util.UUID;

public class BleGattCharacter {
    private final UUID uuid;

    public BleGattCharacter(UUID uuid) {
        this.uuid = uuid;
    }

    /** The characteristic uuid. */
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "BleGattCharacter{uuid=" + uuid + "}";
    }
}
