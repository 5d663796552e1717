/*
 * Stand-in for the Bluetooth LE library: the unnotify response.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    /** 0 done, -1 failed. */
    void onResponse(int code);
}
