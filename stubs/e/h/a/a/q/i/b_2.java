/*
 * Stand-in for the Bluetooth LE library: the scan callback.
 */
package e.h.a.a.q.i;

import com.inuker.bluetooth.library.search.SearchResult;

public interface b_2 {
    /** A device was found. */
    void a(SearchResult result);

    /** The scan ended. */
    void b();

    /** The scan started. */
    void c();

    /** The scan was stopped before its end. */
    void a();
}
