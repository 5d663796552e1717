/*
 * Stand-in for the Bluetooth LE library: the write response.
 */
package e.h.a.a.o.j;

public interface i_2 {
    /** 0 written, -1 failed. */
    void a(int code);
}
