/*
 * Stand-in for the Bluetooth LE library: the listener of bond state changes.
 */
package e.h.a.a.p.h;

public interface d_2 {
    /** The bond state of mac is now code (BluetoothDevice.BOND_*). */
    void a(String mac, int code);
}
