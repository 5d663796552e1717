/*
 * Stand-in for the Bluetooth LE library's scan request: how long a BLE scan lasts and how many
 * times it runs.
 */
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    public final int duration;
    public final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    public static class Builder {
        private int duration;
        private int times;

        /** A BLE scan of duration ms, run times times. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        /** Builds the request. */
        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
