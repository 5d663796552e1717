/*
 * Stand-in for the Bluetooth LE library: the connect response.
 */
package e.h.a.a.o.j;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface a_2 {
    /** code 0 with the device's profile once its services are discovered, -1 on failure. */
    void a(int code, BleGattProfile profile);
}
