/*
 * Stand-in for the Bluetooth LE library: the unnotify response.
 */
package e.h.a.a.o.j;

public interface h_2 {
    /** 0 done, -1 failed. */
    void a(int code);
}
