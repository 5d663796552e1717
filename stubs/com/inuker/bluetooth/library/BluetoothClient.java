/*
 * Stand-in for the Bluetooth LE library's client, under the names its callers use. It does the
 * work through Android's BLE API (BluetoothAdapter, BluetoothLeScanner, BluetoothGatt), one GATT
 * connection a device, and answers on the main thread.
 */
package com.inuker.bluetooth.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("MissingPermission")
public class BluetoothClient {
    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;
    public static final int REQUEST_READ = 1, REQUEST_WRITE = 2, REQUEST_NOTIFY = 4;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<BluetoothBondListener> bondListeners = new CopyOnWriteArrayList<>();
    private SearchResponse searchResponse;
    private final Runnable searchEnd = () -> endSearch(false);
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.post(() -> {
                if (searchResponse != null) {
                    searchResponse.onDeviceFounded(new SearchResult(result.getDevice()));
                }
            });
        }
    };

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        for (BluetoothStateListener l : stateListeners) l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                } else {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    for (BluetoothBondListener l : bondListeners) l.onBondStateChanged(device.getAddress(), bond);
                }
            }
        }, filter);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Whether Bluetooth is on. */
    public boolean isBluetoothOpened() {
        return adapter() != null && adapter().isEnabled();
    }

    /** Turns Bluetooth on. */
    public void openBluetooth() {
        if (adapter() != null) adapter().enable();
    }

    /** Turns Bluetooth off. */
    public void closeBluetooth() {
        if (adapter() != null) adapter().disable();
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.add(listener);
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        bondListeners.add(listener);
    }

    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
        bondListeners.remove(listener);
    }

    /** Adds a connect-status listener to mac, once however often it is given. */
    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.computeIfAbsent(mac, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) list.remove(listener);
    }

    private void notifyStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener l : list) l.onConnectStatusChanged(mac, status);
        }
    }

    /** Scans for BLE devices as the request says; the response hears start, each device and end. */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        BluetoothLeScanner scanner = adapter() == null ? null : adapter().getBluetoothLeScanner();
        response.onSearchStarted();
        if (scanner == null) {
            response.onSearchStopped();
            return;
        }
        searchResponse = response;
        scanner.startScan(scanCallback);
        // One BLE-only scan lasting duration times the repeat count, at least once, so 3000 ms
        // with times 2 ends after 6 s; BluetoothKit runs the request's search tasks in turn and
        // can include classic Bluetooth.
        handler.postDelayed(searchEnd, (long) request.duration * Math.max(1, request.times));
    }

    /** Stops a running scan. */
    public void stopSearch() {
        if (searchResponse != null) endSearch(true);
    }

    private void endSearch(boolean cancelled) {
        handler.removeCallbacks(searchEnd);
        BluetoothLeScanner scanner = adapter() == null ? null : adapter().getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
        SearchResponse response = searchResponse;
        searchResponse = null;
        if (response == null) return;
        if (cancelled) response.onSearchCanceled();
        else response.onSearchStopped();
    }

    /** Connects to mac and discovers its services. */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection old = connections.get(mac);
        if (old != null && old.profile != null) {
            response.onResponse(0, old.profile);
            return;
        }
        if (old != null) old.close();
        Connection connection = new Connection(adapter().getRemoteDevice(mac), options, response);
        connections.put(mac, connection);
        connection.open();
    }

    /** Drops the link to mac. */
    public void disconnect(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) connection.close();
    }

    /** Forgets pending requests of the given kind (REQUEST_*) on mac. */
    public void clearRequest(String mac, int type) {
        Connection c = connections.get(mac);
        if (c == null) return;
        // type is compared for equality here, so a combined mask such as REQUEST_READ |
        // REQUEST_WRITE clears nothing, unlike BluetoothKit, which reads type as bit flags.
        if (type == REQUEST_READ) c.reads.clear();
        if (type == REQUEST_WRITE) c.writes.clear();
        if (type == REQUEST_NOTIFY) c.notifies.clear();
    }

    /** Discovers the services of mac again. */
    public void refreshCache(String mac) {
        Connection c = connections.get(mac);
        // This stub only runs service discovery again; BluetoothKit also clears the device's
        // cached GATT table before that.
        if (c != null && c.gatt != null) c.gatt.discoverServices();
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        Connection c = connections.get(mac);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(service, character);
        // GATT calls go out directly with no queue, so while another operation on the link is in
        // flight Android refuses and the caller gets -1, unlike BluetoothKit, which queues
        // requests per device.
        if (ch == null || !c.gatt.readCharacteristic(ch)) {
            response.onResponse(-1, null);
            return;
        }
        c.reads.put(character, response);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Connection c = connections.get(mac);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(service, character);
        boolean started = false;
        if (ch != null) {
            c.writes.put(character, response);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                started = c.gatt.writeCharacteristic(ch, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == 0;
            } else {
                ch.setValue(value);
                started = c.gatt.writeCharacteristic(ch);
            }
        }
        if (!started) {
            if (c != null) c.writes.remove(character);
            response.onResponse(-1);
        }
    }

    /** Subscribes to the notifications of character. */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Connection c = connections.get(mac);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(service, character);
        if (ch == null || !c.gatt.setCharacteristicNotification(ch, true)) {
            response.onResponse(-1);
            return;
        }
        c.notifies.put(character, response);
        BluetoothGattDescriptor config = ch.getDescriptor(CLIENT_CONFIG);
        if (config != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                c.gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                c.gatt.writeDescriptor(config);
            }
        }
        // Success is answered as soon as the descriptor write is issued, without waiting for it to
        // finish or looking at its result, unlike BluetoothKit, which answers from the descriptor
        // write's callback.
        response.onResponse(0);
    }

    /** Ends the subscription to character. */
    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        Connection c = connections.get(mac);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(service, character);
        if (ch == null) {
            response.onResponse(-1);
            return;
        }
        c.notifies.remove(character);
        response.onResponse(c.gatt.setCharacteristicNotification(ch, false) ? 0 : -1);
    }

    private class Connection extends BluetoothGattCallback {
        final BluetoothDevice device;
        final BleConnectOptions options;
        BleConnectResponse response;
        BluetoothGatt gatt;
        BleGattProfile profile;
        boolean connected;
        int connectTries, discoverTries;
        final Map<UUID, BleNotifyResponse> notifies = new HashMap<>();
        final Map<UUID, BleReadResponse> reads = new HashMap<>();
        final Map<UUID, BleWriteResponse> writes = new HashMap<>();
        final Runnable connectTimeout = this::onConnectTimeout;
        final Runnable discoverTimeout = this::onDiscoverTimeout;

        Connection(BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
            this.device = device;
            this.options = options;
            this.response = response;
        }

        void open() {
            gatt = device.connectGatt(context, false, this);
            handler.postDelayed(connectTimeout, options.connectTimeout);
        }

        void onConnectTimeout() {
            if (connectTries++ < options.connectRetry) {
                gatt.close();
                open();
            } else {
                close();
            }
        }

        void onDiscoverTimeout() {
            if (discoverTries++ < options.discoverRetry) discover();
            else close();
        }

        void discover() {
            gatt.discoverServices();
            handler.postDelayed(discoverTimeout, options.discoverTimeout);
        }

        BluetoothGattCharacteristic find(UUID service, UUID character) {
            BluetoothGattService s = gatt == null ? null : gatt.getService(service);
            return s == null ? null : s.getCharacteristic(character);
        }

        void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            if (connections.get(device.getAddress()) == this) connections.remove(device.getAddress());
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            if (response != null) {
                response.onResponse(-1, null);
                response = null;
            }
            if (connected) {
                connected = false;
                notifyStatus(device.getAddress(), STATUS_DISCONNECTED);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && !connected) {
                    handler.removeCallbacks(connectTimeout);
                    connected = true;
                    notifyStatus(device.getAddress(), STATUS_CONNECTED);
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    close();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                handler.removeCallbacks(discoverTimeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    close();
                    return;
                }
                profile = new BleGattProfile(new ArrayList<>(gatt.getServices()));
                if (response != null) {
                    BleConnectResponse r = response;
                    response = null;
                    r.onResponse(0, profile);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            handler.post(() -> {
                BleWriteResponse r = writes.remove(ch.getUuid());
                if (r != null) r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            handler.post(() -> {
                BleReadResponse r = reads.remove(ch.getUuid());
                if (r != null) r.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1, value);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            handler.post(() -> {
                BleNotifyResponse r = notifies.get(ch.getUuid());
                if (r != null) r.onNotify(ch.getService().getUuid(), ch.getUuid(), value);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    }
}
