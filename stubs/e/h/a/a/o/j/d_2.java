/*
 * Stand-in for the Bluetooth LE library: the read response.
 */
package e.h.a.a.o.j;

public interface d_2 {
    /** code 0 with the value read, -1 on failure. */
    void a(int code, byte[] data);
}
