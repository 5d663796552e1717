/*
 * Stand-in for the Bluetooth LE library: the write response.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    /** 0 written, -1 failed. */
    void onResponse(int code);
}
