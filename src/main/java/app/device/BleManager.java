/*
 * Wraps one BluetoothClient to scan for, connect to and exchange 5-byte command frames with a BLE
 * device. init builds the client, listeners, scan request and connect options, and must run first.
 * After a connect, onProfileReceived picks the service and its read, write and notify
 * characteristics, stores them in shared fields and subscribes to notifications. sendCmd and
 * sendCommand then write frames through writeData to the stored write characteristic.
 * Notifications return as broadcasts tagged with the last command id, and a disconnect clears that
 * device's profile and broadcasts too. All state lives on one shared instance, so only one
 * device's characteristics are held at a time.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.ixrotor.client.app.AppApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    public static final String TAG = "BleManager";
    public BluetoothClient bleClient;
    public BleConnectOptions connectOptions;
    public BleConnectStatusListener connectStatusListener;
    public SearchRequest searchRequest;
    public BluetoothStateListener stateListener;
    public SearchResponse searchListener;
    public BluetoothBondListener bondListener;
    /**
     * Devices whose notifications onProfileReceived has subscribed to. The disconnect callback
     * removes the entry, which lets a later profile for the same address subscribe again;
     * isDeviceConnected reads only this map.
     */
    public Map<String, BleGattProfile> connectedProfiles = new ConcurrentHashMap<>();
    /**
     * deviceMac, serviceUuid and the characteristic fields are set only by onProfileReceived, so
     * writeData and readCharacteristic do nothing until a profile has been accepted.
     */
    public String deviceMac;
    public String serviceUuid;
    public String readUuid;
    public String writeUuid;
    public BleGattService targetService = null;
    public BleGattCharacter readCharacter;
    public BleGattCharacter writeCharacter;
    public BleGattCharacter notifyCharacter;
    /**
     * Code of the last frame passed to writeData, attached to every notification broadcast so
     * receivers can tell which command a reply belongs to.
     */
    public int cmdId;
    public BleListener listener;
    public BleManager(){}
    /**
     * Always returns the single instance created when BleManagerHolder is first loaded.
     */
    public static BleManager getInstance() {
        return BleManagerHolder.getInstance();
    }
    /**
     * Reports whether the client sees the Bluetooth adapter as on, not whether any device link is
     * up; returns false before init.
     */
    public boolean isConnected() {
        if (bleClient != null) {
            return bleClient.isBluetoothOpened();
        }
        return false;
    }

    public boolean isBluetoothSupported() {
        return (BluetoothAdapter.getDefaultAdapter() != null);
    }

    /**
     * Uses the service and read characteristic from the last accepted profile; the result is only
     * logged.
     */
    public void readCharacteristic() {
        if (targetService != null){
            bleClient.read(deviceMac, targetService.getUUID(), readCharacter.getUuid(), new BleReadResponse() {
                @Override
                public void onResponse(int code, byte[] data) {
                    Log.d(TAG, "gattCharacterForRead ---> onResponse : code = " + code + " , data = " + Arrays.toString(data));
                }
            });
        }
    }

    public static class BleManagerHolder{
        public static final BleManager INSTANCE = new BleManager();
        public static BleManager getInstance(){
            return INSTANCE;
        }
    }
    /**
     * The scan, state and connect-status objects built here are used by startScan,
     * setStateListener, connect and reset, so this must run before them; those methods return
     * quietly while bleClient is null.
     */
    public void init(Context context, BleListener listener){
        this.listener = listener;
        bleClient = createClient(context);
        // This callback and the connect-status one use the listener argument given here, not the
        // listener field.
        stateListener = new BluetoothStateListener() {
            public void onBluetoothStateChanged(boolean openOrClosed) {
                if (listener != null && openOrClosed){
                    listener.onBonded();
                }
            }
        };
        // Scans only for BLE devices, 3000 ms per pass, two passes.
        searchRequest = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 2)
                .build();
        // Registered at the end of init; the connect-status listener is registered per device in
        // connect instead.
        bondListener = new BluetoothBondListener() {
            public void onBondStateChanged(String mac, int bondState) {
                Log.d(TAG, "配对结束, bondState = " + bondState);
            }
        };
        // Only the disconnected status is handled, and only after the device's profile has been
        // removed.
        connectStatusListener = new BleConnectStatusListener() {
            public void onConnectStatusChanged(String mac, int connectStatus) {
                 if (connectStatus == BluetoothClient.STATUS_DISCONNECTED) {
                    Log.d(TAG, "onConnectStatusChanged -- STATUS_DISCONNECTED : " + mac);
                     removeDevice(mac);
                     AppApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_BLE_DISCONNECT).putExtra("mac", mac).putExtra("status", connectStatus));
                     if (listener != null) listener.onDisconnected();
                }
            }
        };
        // No retries for either step: a connect fails after 5000 ms, service discovery after 3000
        // ms.
        connectOptions = new BleConnectOptions.Builder()
                .setConnectRetry(0)
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(0)
                .setServiceDiscoverTimeout(3000)
                .build();
        bleClient.registerBluetoothBondListener(bondListener);
    }
    /**
     * The map's key view is a ConcurrentHashMap view, so the loop does not throw if disconnect
     * callbacks remove entries while it runs.
     */
    public void disconnectAll() {
        for (String mac : connectedProfiles.keySet()) {
            disconnect(mac);
        }
    }

    public void unnotify(String mac, String serviceUUID, String unNotifyUUID) {
        if (bleClient == null) {
            return;
        }
        bleClient.unnotify(mac, UUID.fromString(serviceUUID), UUID.fromString(unNotifyUUID), new BleUnnotifyResponse() {
            public void onResponse(int code) {
            }
        });
    }
    public void release(String mac) {
        if (bleClient == null) {
            return;
        }
    }
    /**
     * Unsubscribes first so a repeated call does not stack subscriptions; both requests are
     * asynchronous and are only issued in this order.
     */
    public void notifyCharacteristic(String mac, String serviceUUID, String uuidNotify) {
        unnotify(mac, serviceUUID, uuidNotify);
        if (bleClient == null) {
            return;
        }
        bleClient.notify(mac, UUID.fromString(serviceUUID), UUID.fromString(uuidNotify), new BleNotifyResponse() {
            public void onNotify(UUID service, UUID character, byte[] value) {
                if (listener != null) {
                    listener.onDataReceived(value);
                }
            }
            // 0 reports success and -1 failure; any other code reaches no listener method.
            public void onResponse(int code) {
                if (code == 0) {
                    if (listener != null) {
                        listener.onNotifyEnabled();
                    }
                } else if (code == -1 && listener != null) {
                    listener.onNotifyFailed();
                }
            }
        });
    }
    public void removeDevice(String mac){
        connectedProfiles.remove(mac);
    }
    /**
     * Returns false when no service matches, leaving targetService null, or when the service has
     * fewer than four characteristics; in that case targetService and serviceUuid are already
     * updated while the address and characteristic fields keep their earlier values.
     */
    public boolean onProfileReceived(String mac, BleGattProfile profile) {
        targetService = null;
        for (BleGattService service : profile.getServices()) {
            // UUID.toString yields lowercase hex, so the prefix has to be lowercase to match; the
            // first matching service wins.
            if (service.getUUID().toString().startsWith(Constants.SERVICE_UUID_PREFIX)) {
                targetService = service;
                Log.d("GattProfile", service.toString());
                break;
            }
        }

        if (targetService == null){
            return false;
        }

        serviceUuid = targetService.getUUID().toString();
        final List<BleGattCharacter> bleList = targetService.getCharacters();
        // the notify characteristic is read from index 3
        if (bleList.size() < 4){
            return false;
        }

        deviceMac = mac;
        // Index 0 is read and index 1 is write; index 2 is never used.
        readCharacter = bleList.get(0);
        writeCharacter = bleList.get(1);
        notifyCharacter = bleList.get(3);
        readUuid = bleList.get(0).getUuid().toString();
        writeUuid = bleList.get(1).getUuid().toString();

        Log.d(TAG, "gattCharacterForRead --->  " + readCharacter.toString() + "\n" +
                " gattCharacterFowWrite --->  " + writeCharacter.toString() + "\n" +
                ", gattCharacterForNotify --->" + notifyCharacter.toString());
        // Only the first accepted profile per address stores it and subscribes; later calls
        // refresh the fields but subscribe again only after a disconnect has removed the entry.
        if (!connectedProfiles.containsKey(mac)){
            putProfile(mac, profile);
            bleClient.notify(mac, targetService.getUUID(), notifyCharacter.getUuid(), new BleNotifyResponse() {
                public void onNotify(UUID service, UUID character, byte[] value) {
                    Log.d(TAG, "gattCharacterForRead ---> onNotify : character.uuid = " + character.toString() + " , data = " + Arrays.toString(value));
                    // The broadcast carries the raw notification bytes and the cmdId current when
                    // it arrives.
                    AppApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_BLE_NOTIFY).putExtra("cmdId", cmdId).putExtra("data", value));
                }
                public void onResponse(int code) {
                    Log.d(TAG, "gattCharacterForRead ---> onResponse : code = " + code);
                }
            });
        }
        return true;
    }
    private BluetoothClient createClient(Context context){
        return new BluetoothClient(context);
    }
    /**
     * Registers the given listener and then asks the client to switch Bluetooth on.
     */
    public void setStateListener(BluetoothStateListener l){
        if (bleClient != null){
            bleClient.registerBluetoothStateListener(l);
            bleClient.openBluetooth();
        }
    }
    public void closeClient(){
        if (bleClient != null){
            bleClient.closeBluetooth();
        }
    }
    /**
     * A null response means no scan is started.
     */
    public void startScan(SearchResponse l){
        if (bleClient == null){
            return;
        }

        if (l != null){
            bleClient.search(searchRequest, l);
        }
    }
    /**
     * The status listener is registered right after the connect request, so a later disconnect
     * reaches the callback built in init.
     */
    public void connect(String mac, BleConnectResponse l){
        if (bleClient == null){
            return;
        }
        bleClient.connect(mac, connectOptions, l);
        bleClient.registerConnectStatusListener(mac, connectStatusListener);
    }
    public void disconnect(String mac){
        if (bleClient != null){
            bleClient.disconnect(mac);
        }
    }
    public void stopScan(){
        if (bleClient != null){
            bleClient.stopSearch();
        }
    }
    public boolean isDeviceConnected(String deviceMac) {
        return connectedProfiles.containsKey(deviceMac);
    }

    /**
     * Decodes two bytes little-endian; for example {0x34, 0x12} becomes 0x1234 = 4660. Any other
     * length returns 0.
     */
    public static short bytesToShort(byte[] b) {
        if (b.length == 2) {
            int res =  0;
            res |= (b[0] & 0xff) << 0;
            res |= (b[1] & 0xff) << 8;
            return (short) res;
        }
        return 0;
    }

    /**
     * Frame layout is header, type, parameter (0 here), command, check byte. The check byte is the
     * signed byte sum divided by 22: code 5 gives 104+3+0+5 = 112, and 112/22 = 5. Code 161 is
     * stored as -95, so the sum is 12 and the check byte is 0.
     */
    public void sendCmd(int code){
        byte[] newArr = new byte[5];
        newArr[0] = Constants.CMD_HEADER;
        newArr[1] = Constants.CMD_TYPE;
        newArr[2] = 0;
        newArr[3] = (byte)code;
        int sum = newArr[0] + newArr[1] + newArr[2] + newArr[3];
        newArr[4] = (byte) (sum / 22);
        writeData(newArr);
        // Set after the asynchronous write is issued, and also when writeData drops the frame
        // because no profile has been accepted.
        cmdId = code;
    }

    /**
     * Same frame as sendCmd, but the parameter goes in byte 2. For example, sendCommand(2, 1) sums
     * 104+3+1+2 = 110, and 110/22 gives a check byte of 5.
     */
    public void sendCommand(int cmd, int param) {
        byte[] newArr = new byte[5];
        newArr[0] = Constants.CMD_HEADER;
        newArr[1] = Constants.CMD_TYPE;
        newArr[2] = (byte)param;
        newArr[3] = (byte)cmd;
        int sum = newArr[0] + newArr[1] + newArr[2] + newArr[3];
        newArr[4] = (byte) (sum / 22);
        writeData(newArr);
        cmdId = cmd;
    }

    /**
     * Frames are dropped silently until onProfileReceived has set the address and write
     * characteristic.
     */
    public void writeData(byte[] byteArr) {
        if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(writeUuid)) return;
        writeCharacteristic(deviceMac, serviceUuid, writeUuid, byteArr);
    }
    /**
     * A result code of 0 is reported as success; every other code is reported as failure.
     */
    public void writeCharacteristic(String deviceMac, String serviceUuid, String uuidWrite, byte[] byteArr) {
        if (bleClient == null) {
            return;
        }
        Log.d(TAG, "write --> device = " + deviceMac + ", serviceUUID = " + serviceUuid + ", uuidWrite = " + uuidWrite + ", data = " + Arrays.toString(byteArr));
        bleClient.write(deviceMac, UUID.fromString(serviceUuid), UUID.fromString(uuidWrite), byteArr, new BleWriteResponse() {
            public void onResponse(int code) {
                if (code == 0) {
                    if (listener != null) {
                        listener.onWriteSuccess();
                    }
                } else if (listener != null) {
                    listener.onWriteFailed();
                }
            }
        });
    }
    /**
     * Drops queued read, write and notify requests for the address, refreshes its cache and
     * unregisters all listeners; init has to run again to rebuild them.
     */
    public void reset(String MAC, String UUIDService, String UUIDNotify) {
        if (bleClient != null) {
            bleClient.stopSearch();
            bleClient.clearRequest(MAC, BluetoothClient.REQUEST_READ);
            bleClient.clearRequest(MAC, BluetoothClient.REQUEST_WRITE);
            bleClient.clearRequest(MAC, BluetoothClient.REQUEST_NOTIFY);
            bleClient.refreshCache(MAC);
            bleClient.unregisterConnectStatusListener(MAC, connectStatusListener);
            bleClient.unregisterBluetoothBondListener(bondListener);
            bleClient.unregisterBluetoothStateListener(stateListener);
        }
        connectStatusListener = null;
        bondListener = null;
        stateListener = null;
        listener = null;
    }
    public void putProfile(String mac,BleGattProfile profile){
        connectedProfiles.put(mac, profile);
    }
    /**
     * Keeps only the low 16 bits, low byte first: 4660 gives {0x34, 0x12}, and 65537 gives {1, 0}.
     */
    public static byte[] toLittleEndianBytes(int value) {
        return new byte[]{(byte)(value & 0xFF), (byte)((value & 0xFF00) >> 8)};
    }


}
