/*
 * Stand-in for the Bluetooth LE library: the notify callback.
 */
package e.h.a.a.o.j;

import java.util.UUID;

public interface c_2 {
    /** A notification of character arrived. */
    void a(UUID service, UUID character, byte[] value);

    /** Subscribing answered: 0 done, -1 failed. */
    void a(int code);
}
