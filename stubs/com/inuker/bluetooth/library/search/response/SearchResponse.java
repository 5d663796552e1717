/*
 * Stand-in for the Bluetooth LE library: the scan callback.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    /** A device was found. */
    void onDeviceFounded(SearchResult result);

    /** The scan ended. */
    void onSearchStopped();

    /** The scan started. */
    void onSearchStarted();

    /** The scan was stopped before its end. */
    void onSearchCanceled();
}
