/*
 * Stand-in for the Bluetooth LE library: the connect status listener of one device.
 */
package e.h.a.a.o.h;

public interface a_2 {
    /** The connection of mac changed: 16 connected, 32 disconnected. */
    void a(String mac, int status);
}
