/*
 * Stand-in for the Bluetooth LE library: the connect response.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    /** code 0 with the device's profile once its services are discovered, -1 on failure. */
    void onResponse(int code, BleGattProfile profile);
}
