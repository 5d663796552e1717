/*
 * Stand-in for the Bluetooth LE library: the read response.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    /** code 0 with the value read, -1 on failure. */
    void onResponse(int code, byte[] data);
}
