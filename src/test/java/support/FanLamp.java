/*
 * Plays one fan lamp over Robolectric's Bluetooth shadows. The constructor makes the remote
 * device, and accept answers the app's newest GATT connection with a service. notify, drop,
 * written and command then act on that gatt. linked runs BleManager.connect first so that accept
 * finds a gatt, and every call that reaches the app idles the main looper so posted work runs
 * before the test looks.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

/** A fan lamp played through Robolectric's Bluetooth shadows: it advertises, accepts a GATT link and notifies. */
public final class FanLamp {
    public final String mac;
    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic notifier;

    public FanLamp(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is switched on so callers find Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        this.mac = mac;
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
    }

    public void advertise() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -40, 0));
    }

    /** Answers the app's last connectGatt with a service of four characteristics, the fourth notifying. */
    public FanLamp accept(String serviceUuid) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest gatt is the app's last connectGatt; if none has been made yet, the list is
        // empty and get(-1) throws.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(uuid(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 1; i <= 4; i++) {
            // The four characteristics get 0000fee1 to 0000fee4 on the Bluetooth base UUID, each
            // writable and notifying. Only the fourth, index 3, is allowed to notify.
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("0000fee" + i),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ));
        }
        notifier = service.getCharacteristics().get(3);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifier);
        shadowOf(gatt).notifyConnection(mac);
        idle();
        return this;
    }

    /** A lamp already linked by BleManager, as the home screen leaves it. */
    public static FanLamp linked(String mac, String name) {
        FanLamp lamp = new FanLamp(mac, name);
        app.device.BleManager ble = app.device.BleManager.getInstance();
        // The callback hands the received profile back into BleManager.
        ble.connect(mac, (code, profile) -> ble.onProfileReceived(mac, profile));
        return lamp.accept("0000fee0");
    }

    /** The command of the last frame written. */
    public int command() {
        // The fourth byte is read unsigned, so a command such as 161 reads as 161, not -95.
        return written()[3] & 0xff;
    }

    public byte[] written() {
        // Idles first so that writes the app queued on the main looper have happened.
        idle();
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    public void notify(byte... frame) {
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier, frame);
        idle();
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
        idle();
    }

    /** The frame that BleManager writes for cmd with param. */
    public static byte[] frame(int cmd, int param) {
        byte[] f = {104, 3, (byte) param, (byte) cmd, 0};
        // The checksum is the sum of the first four bytes divided by 22, truncated: frame(1, 0)
        // sums to 108 and gives 4. The sum uses signed bytes, so a param of 200 counts as -56.
        f[4] = (byte) ((f[0] + f[1] + f[2] + f[3]) / 22);
        return f;
    }

    static UUID uuid(String prefix) {
        return UUID.fromString(prefix + "-0000-1000-8000-00805f9b34fb");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
