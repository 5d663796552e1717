/*
 * Callback contract with no logic of its own; each event has its own method, and only
 * onDataReceived carries data, as a raw byte array.
 */
package app.device;

/**
 * What BleManager tells about the Bluetooth link: adapter on, link dropped, notify subscription,
 * notify data and write results.
 */
public interface BleListener {
    void onBonded();

    void onDisconnected();

    void onNotifyEnabled();

    void onNotifyFailed();

    void onDataReceived(byte[] data);

    void onWriteSuccess();

    void onWriteFailed();
}
