/*
 * Stand-in for the Bluetooth LE library: the notify callback.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    /** A notification of character arrived. */
    void onNotify(UUID service, UUID character, byte[] value);

    /** Subscribing answered: 0 done, -1 failed. */
    void onResponse(int code);
}
