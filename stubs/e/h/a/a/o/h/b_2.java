/*
 * Stand-in for the Bluetooth LE library: the listener of the adapter turning on or off.
 */
package e.h.a.a.o.h;

public interface b_2 {
    void a(boolean openOrClosed);
}
