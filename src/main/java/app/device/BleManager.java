package app.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.ixrotor.client.app.AppApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    public static final String TAG = "BleManager";
    public e.h.a.a.a_2 bleClient;
    public BleConnectOptions connectOptions;
    public e.h.a.a.o.h.a_2 connectStatusListener;
    public SearchRequest searchRequest;
    public e.h.a.a.o.h.b_2 stateListener;
    public e.h.a.a.q.i.b_2 searchListener;
    public e.h.a.a.p.h.d_2 bondListener;
    public Map<String, BleGattProfile> connectedProfiles = new ConcurrentHashMap<>();
    public String deviceMac;
    public String serviceUuid;
    public String readUuid;
    public String writeUuid;
    public BleGattService targetService = null;
    public BleGattCharacter readCharacter;
    public BleGattCharacter writeCharacter;
    public BleGattCharacter notifyCharacter;
    public int cmdId;
    public BleListener listener;
    public BleManager(){}
    public static BleManager getInstance() {
        return BleManagerHolder.getInstance();
    }
    public boolean isConnected() {
        if (bleClient != null) {
            return bleClient.d();
        }
        return false;
    }

    public boolean isBluetoothSupported() {
        return (BluetoothAdapter.getDefaultAdapter() != null);
    }

    public void readCharacteristic() {
        if (targetService != null){
            bleClient.a(deviceMac, targetService.b(), readCharacter.d(), new e.h.a.a.o.j.d_2() {
                @Override
                public void a(int code, byte[] data) {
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
    public void init(Context context, BleListener listener){
        this.listener = listener;
        bleClient = createClient(context);
        stateListener = new e.h.a.a.o.h.b_2() {
            public void a(boolean openOrClosed) {
                if (listener != null && openOrClosed){
                    listener.onBonded();
                }
            }
        };
        searchRequest = new SearchRequest.b_2()
                .b(3000, 2)
                .a();
        bondListener = new e.h.a.a.p.h.d_2() {
            public void a(String mac, int code) {
                Log.d(TAG, "配对结束, bondState = " + code);
            }
        };
        connectStatusListener = new e.h.a.a.o.h.a_2() {
            public void a(String mac, int connectStatus) {
                 if (connectStatus == 32) {
                    Log.d(TAG, "onConnectStatusChanged -- STATUS_DISCONNECTED : " + mac);
                     removeDevice(mac);
                     AppApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_BLE_DISCONNECT).putExtra("mac", mac).putExtra("status", connectStatus));
                     if (listener != null) listener.onDisconnected();
                }
            }
        };
        connectOptions = new BleConnectOptions.b_2()
                .a(0)
                .b(5000)
                .c(0)
                .d(3000)
                .a();
        bleClient.a(bondListener);
    }
    public void disconnectAll() {
        for (String mac : connectedProfiles.keySet()) {
            disconnect(mac);
        }
    }

    public void unnotify(String mac, String serviceUUID, String unNotifyUUID) {
        if (bleClient == null) {
            return;
        }
        bleClient.a(mac, UUID.fromString(serviceUUID), UUID.fromString(unNotifyUUID), new e.h.a.a.o.j.h_2() {
            public void a(int code) {
            }
        });
    }
    public void release(String mac) {
        if (bleClient == null) {
            return;
        }
    }
    public void notifyCharacteristic(String mac, String serviceUUID, String uuidNotify) {
        unnotify(mac, serviceUUID, uuidNotify);
        if (bleClient == null) {
            return;
        }
        bleClient.b(mac, UUID.fromString(serviceUUID), UUID.fromString(uuidNotify), new e.h.a.a.o.j.c_2() {
            public void a(UUID service, UUID character, byte[] value) {
                if (listener != null) {
                    listener.onDataReceived(value);
                }
            }
            public void a(int code) {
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
    public boolean onProfileReceived(String mac, BleGattProfile profile) {
        targetService = null;
        for (BleGattService service : profile.a()) {
            if (service.b().toString().startsWith(Constants.SERVICE_UUID_PREFIX)) {
                targetService = service;
                Log.d("GattProfile", service.toString());
                break;
            }
        }

        if (targetService == null){
            return false;
        }

        serviceUuid = targetService.b().toString();
        final List<BleGattCharacter> bleList = targetService.a();
        // the notify characteristic is read from index 3
        if (bleList.size() < 4){
            return false;
        }

        deviceMac = mac;
        readCharacter = bleList.get(0);
        writeCharacter = bleList.get(1);
        notifyCharacter = bleList.get(3);
        readUuid = bleList.get(0).d().toString();
        writeUuid = bleList.get(1).d().toString();

        Log.d(TAG, "gattCharacterForRead --->  " + readCharacter.toString() + "\n" +
                " gattCharacterFowWrite --->  " + writeCharacter.toString() + "\n" +
                ", gattCharacterForNotify --->" + notifyCharacter.toString());
        if (!connectedProfiles.containsKey(mac)){
            putProfile(mac, profile);
            bleClient.b(mac, targetService.b(), notifyCharacter.d(), new e.h.a.a.o.j.c_2() {
                public void a(UUID service, UUID character, byte[] value) {
                    Log.d(TAG, "gattCharacterForRead ---> onNotify : character.uuid = " + character.toString() + " , data = " + Arrays.toString(value));
                    AppApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_BLE_NOTIFY).putExtra("cmdId", cmdId).putExtra("data", value));
                }
                public void a(int code) {
                    Log.d(TAG, "gattCharacterForRead ---> onResponse : code = " + code);
                }
            });
        }
        return true;
    }
    private e.h.a.a.a_2 createClient(Context context){
        return new e.h.a.a.a_2(context);
    }
    public void setStateListener(e.h.a.a.o.h.b_2 l){
        if (bleClient != null){
            bleClient.b(l);
            bleClient.e();
        }
    }
    public void closeClient(){
        if (bleClient != null){
            bleClient.b();
        }
    }
    public void startScan(e.h.a.a.q.i.b_2 l){
        if (bleClient == null){
            return;
        }

        if (l != null){
            bleClient.a(searchRequest, l);
        }
    }
    public void connect(String mac, e.h.a.a.o.j.a_2 l){
        if (bleClient == null){
            return;
        }
        bleClient.a(mac, connectOptions, l);
        bleClient.b(mac, connectStatusListener);
    }
    public void disconnect(String mac){
        if (bleClient != null){
            bleClient.a(mac);
        }
    }
    public void stopScan(){
        if (bleClient != null){
            bleClient.a();
        }
    }
    public boolean isDeviceConnected(String deviceMac) {
        return connectedProfiles.containsKey(deviceMac);
    }

    public static short bytesToShort(byte[] b) {
        if (b.length == 2) {
            int res =  0;
            res |= (b[0] & 0xff) << 0;
            res |= (b[1] & 0xff) << 8;
            return (short) res;
        }
        return 0;
    }

    public void sendCmd(int code){
        byte[] cmdArr = toLittleEndianBytes(code);
        byte[] newArr = new byte[5];
        newArr[0] = Constants.CMD_HEADER;
        newArr[1] = Constants.CMD_TYPE;
        newArr[2] = 0;
        newArr[3] = (byte)code;
        int sum = newArr[0] + newArr[1] + newArr[2] + newArr[3];
        newArr[4] = (byte) (sum / 22);
        writeData(newArr);
        cmdId = code;
    }

    public void sendCommand(int cmd, int param) {
        byte[] cmdArr = toLittleEndianBytes(cmd);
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

    public void writeData(byte[] byteArr) {
        if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(writeUuid)) return;
        writeCharacteristic(deviceMac, serviceUuid, writeUuid, byteArr);
    }
    public void writeCharacteristic(String deviceMac, String serviceUuid, String uuidWrite, byte[] byteArr) {
        if (bleClient == null) {
            return;
        }
        Log.d("BleManager", "write --> device = " + deviceMac + ", serviceUUID = " + serviceUuid + ", uuidWrite = " + uuidWrite + ", data = " + Arrays.toString(byteArr));
        bleClient.a(deviceMac, UUID.fromString(serviceUuid), UUID.fromString(uuidWrite), byteArr, new e.h.a.a.o.j.i_2() {
            public void a(int code) {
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
    public void reset(String MAC, String UUIDService, String UUIDNotify) {
        if (bleClient != null) {
            bleClient.a();
            bleClient.a(MAC, 1);
            bleClient.a(MAC, 2);
            bleClient.a(MAC, 4);
            bleClient.b(MAC);
            bleClient.a(MAC, connectStatusListener);
            bleClient.b(bondListener);
            bleClient.a(stateListener);
        }
        connectStatusListener = null;
        bondListener = null;
        stateListener = null;
        listener = null;
    }
    public void putProfile(String mac,BleGattProfile profile){
        connectedProfiles.put(mac, profile);
    }
    public static byte[] toLittleEndianBytes(int paramInt) {
        return new byte[]{(byte)(paramInt & 0xFF), (byte)((paramInt & 0xFF00) >> 8)};
    }


}
