/*
 * Robolectric tests of BleManager against FanLamp, a simulated device. They cover scanning,
 * connecting, checking the profile, writing command frames, handling notifications and handling
 * drops. The manager is a shared singleton that reports through two channels: BleListener
 * callbacks recorded in events, and application broadcasts read back with sent() and last().
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import support.FanLamp;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    /**
     * The singleton is shared by both tests, so each test calls init again with its own recorder.
     */
    private final BleManager ble = BleManager.getInstance();
    private final List<String> events = new ArrayList<>();

    @Test
    public void scansConnectsWritesFramesAndBroadcastsWhatTheLampSends() {
        ble.init(RuntimeEnvironment.getApplication(), recorder());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Checked after the adapter is disabled; it becomes true once a FanLamp has been created.
        assertFalse(ble.isConnected());
        FanLamp lamp = new FanLamp("AA:BB:CC:00:00:01", "ixrotor-FWL");
        assertTrue(ble.isConnected());

        lamp.advertise();
        List<String> found = new ArrayList<>();
        ble.startScan(new SearchResponse() {
            public void onDeviceFounded(SearchResult result) { found.add(result.getAddress() + " " + result.getName()); }
            public void onSearchStopped() { found.add("stopped"); }
            public void onSearchStarted() { found.add("started"); }
            public void onSearchCanceled() { found.add("cancelled"); }
        });
        // Runs the pending simulated Bluetooth work so the advertisement reaches the scan.
        FanLamp.idle();
        ble.stopScan();
        // stopScan reports a cancel, not a stop.
        assertEquals(List.of("started", "AA:BB:CC:00:00:01 ixrotor-FWL", "cancelled"), found);

        // A one-element array lets the connect lambda hand the profile out.
        BleGattProfile[] profile = new BleGattProfile[1];
        ble.connect(lamp.mac, (code, p) -> profile[0] = p);
        // The lamp accepts the connection and offers a profile with this service.
        lamp.accept("0000fee0");
        // A profile with the 0000fee0 service is accepted, and the device then counts as
        // connected.
        assertTrue(ble.onProfileReceived(lamp.mac, profile[0]));
        assertTrue(ble.isDeviceConnected(lamp.mac));

        ble.sendCmd(1);
        // The exact five bytes written for command 1.
        assertArrayEquals(new byte[]{104, 3, 0, 1, 4}, lamp.written());
        ble.sendCommand(9, 80);
        // Two-argument commands are compared against FanLamp's own frame builder.
        assertArrayEquals(FanLamp.frame(9, 80), lamp.written());
        assertTrue(events.contains("write"));

        lamp.notify((byte) 104, (byte) 3, (byte) 3, (byte) 0xA2, (byte) 0, (byte) 6);
        Intent notify = last(Constants.ACTION_BLE_NOTIFY);
        // A notification from the lamp is re-broadcast with cmdId 9 and the raw bytes.
        assertEquals(9, notify.getIntExtra("cmdId", -1));
        assertEquals((byte) 0xA2, notify.getByteArrayExtra("data")[3]);

        lamp.drop();
        Intent dropped = last(Constants.ACTION_BLE_DISCONNECT);
        assertEquals(lamp.mac, dropped.getStringExtra("mac"));
        // A drop broadcasts the device address and status 32, removes the link and tells the
        // listener.
        assertEquals(32, dropped.getIntExtra("status", 0));
        assertFalse(ble.isDeviceConnected(lamp.mac));
        assertTrue(events.contains("disconnected"));

        int drops = sent(Constants.ACTION_BLE_DISCONNECT).size();
        ble.connect(lamp.mac, (code, p) -> profile[0] = p);
        lamp.accept("0000fee0");
        lamp.drop();
        // Reconnecting and dropping again sends exactly one more disconnect broadcast, not a
        // repeat of the earlier one.
        assertEquals(drops + 1, sent(Constants.ACTION_BLE_DISCONNECT).size());
    }

    @Test
    public void aProfileWithoutTheFanLampServiceIsRefusedAndDisconnectAllDropsEveryLink() {
        ble.init(RuntimeEnvironment.getApplication(), recorder());
        FanLamp other = new FanLamp("AA:BB:CC:00:00:02", "ixrotor-other");
        BleGattProfile[] profile = new BleGattProfile[1];
        ble.connect(other.mac, (code, p) -> profile[0] = p);
        other.accept("0000abcd");
        // A profile without the 0000fee0 service is refused.
        assertFalse(ble.onProfileReceived(other.mac, profile[0]));

        FanLamp lamp = new FanLamp("AA:BB:CC:00:00:03", "ixrotor-FMD");
        ble.connect(lamp.mac, (code, p) -> profile[0] = p);
        lamp.accept("0000fee0");
        assertTrue(ble.onProfileReceived(lamp.mac, profile[0]));
        ble.disconnectAll();
        FanLamp.idle();
        assertFalse(ble.isDeviceConnected(lamp.mac));
        // disconnectAll drops the remaining link and broadcasts its address once the pending work
        // runs.
        assertEquals(lamp.mac, last(Constants.ACTION_BLE_DISCONNECT).getStringExtra("mac"));
    }

    private Intent last(String action) {
        // Collects every broadcast the application has sent with the given action, oldest first.
        List<Intent> sent = sent(action);
        // Fails with the action named when nothing matching was sent.
        if (sent.isEmpty()) throw new AssertionError("no " + action);
        return sent.get(sent.size() - 1);
    }

    private List<Intent> sent(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) sent.add(intent);
        }
        return sent;
    }

    private BleListener recorder() {
        return new BleListener() {
            public void onBonded() { events.add("bonded"); }
            public void onDisconnected() { events.add("disconnected"); }
            public void onNotifyEnabled() { events.add("notify"); }
            public void onNotifyFailed() { events.add("notify failed"); }
            public void onDataReceived(byte[] data) { events.add("data"); }
            public void onWriteSuccess() { events.add("write"); }
            public void onWriteFailed() { events.add("write failed"); }
        };
    }
}
