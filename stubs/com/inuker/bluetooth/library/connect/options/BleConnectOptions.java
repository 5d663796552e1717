/*
 * Stand-in for the Bluetooth LE library's connect options: retries and timeouts of the GATT
 * connection and of the service discovery.
 */
package com.inuker.bluetooth.library.connect.options;

/**
 * Fields left unset stay 0 here, so both timeouts default to 0 ms, unlike the library's builder,
 * which starts them at 30000 ms.
 */
public class BleConnectOptions {
    public final int connectRetry;
    public final int connectTimeout;
    public final int discoverRetry;
    public final int discoverTimeout;

    private BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        discoverRetry = b.discoverRetry;
        discoverTimeout = b.discoverTimeout;
    }

    public static class Builder {
        private int connectRetry;
        private int connectTimeout;
        private int discoverRetry;
        private int discoverTimeout;

        /** Connect retries. */
        public Builder setConnectRetry(int retry) {
            connectRetry = retry;
            return this;
        }

        /** Connect timeout in ms. */
        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        /** Service discovery retries. */
        public Builder setServiceDiscoverRetry(int retry) {
            discoverRetry = retry;
            return this;
        }

        /** Service discovery timeout in ms. */
        public Builder setServiceDiscoverTimeout(int timeout) {
            discoverTimeout = timeout;
            return this;
        }

        /** Builds the options. */
        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
