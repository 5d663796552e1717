/*
 * Robolectric tests of SpUtils, which reads stored values by the type of the default, and of the
 * saved device list in DeviceListManager. Both classes keep static state. reset() clears the
 * preference handle and the device list, so each test starts with nothing loaded.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixrotor.client.bean.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Clearing the cached handle makes SpUtils open its preferences again in the new
        // environment.
        SpUtils.prefs = null;
        DeviceListManager.devices = new ArrayList<>();
    }

    @Test
    public void valuesAreReadBackByTheTypeOfTheirDefault() {
        SpUtils.saveValue("n", 5);
        SpUtils.saveValue("b", true);
        SpUtils.saveValue("l", 7L);
        SpUtils.saveValue("s", "text");
        assertEquals(5, SpUtils.getInt("n"));
        assertTrue(SpUtils.getBoolean("b"));
        assertEquals(7L, (long) SpUtils.getValue("l", 0L));
        assertEquals("text", SpUtils.getValue("s", ""));
        // A missing key returns the default as given.
        assertEquals(1.5, SpUtils.getValue("missing", 1.5), 0);
        // A null String default gives null even though the key holds "text".
        assertNull(SpUtils.getValue("s", (String) null));
        SpUtils.saveValue("f", 1.5);
        // getInt on a value saved from a double throws NumberFormatException rather than
        // truncating it.
        assertThrows(NumberFormatException.class, () -> SpUtils.getInt("f"));
    }

    @Test
    public void listsAndMapsRoundTrip() {
        SpUtils.saveList(context, "devices", Arrays.asList(new DeviceInfo("AA", "ixrotor-FWL", "客厅", 1, 2)));
        List<DeviceInfo> list = SpUtils.getList(context, "devices", DeviceInfo.class);
        assertEquals("客厅", list.get(0).devRemark);
        assertEquals(1, list.get(0).status);
        // A key never saved gives an empty list, not null.
        assertTrue(SpUtils.getList(context, "none", DeviceInfo.class).isEmpty());

        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "2");
        SpUtils.saveMap(context, "map", map);
        assertEquals(map, SpUtils.getMap(context, "map"));
        // Likewise, a map that was never saved comes back empty.
        assertTrue(SpUtils.getMap(context, "none").isEmpty());
    }

    @Test
    public void savedDevicesKeepTheAddTileLast() {
        DeviceListManager.ensureTrailingPlaceholder();
        // An empty list gets exactly one placeholder tile.
        assertEquals(1, DeviceListManager.getDevices().size());

        assertEquals(0, DeviceListManager.addDevice(new DeviceInfo("AA", "ixrotor-FWL", "", 0, 2)));
        assertEquals(1, DeviceListManager.addDevice(new DeviceInfo("BB", "ixrotor-FMD", "", 0, 2)));
        // addDevice returns the device's index. A repeated address returns the existing index 0
        // and adds nothing.
        assertEquals(0, DeviceListManager.addDevice(new DeviceInfo("AA", "ixrotor-FWL", "", 0, 2)));
        assertEquals(3, DeviceListManager.getDevices().size());
        // Two devices plus the placeholder make 3, with the placeholder, whose devName is empty,
        // kept last.
        assertEquals("", DeviceListManager.getDevices().get(2).devName);

        // The remark is matched by address BB; the empty name in the argument is not used for
        // matching.
        DeviceListManager.updateRemark(new DeviceInfo("BB", "", "卧室", 0, 2));
        DeviceListManager.removeDevice(DeviceListManager.findDevice("AA"));
        DeviceListManager.saveDevices();

        DeviceListManager.devices = new ArrayList<>();
        DeviceListManager.ensureTrailingPlaceholder();
        List<DeviceInfo> loaded = DeviceListManager.getDevices();
        assertEquals(2, loaded.size());
        assertEquals("卧室", loaded.get(0).devRemark);
        // Reloading gives BB with its new remark, followed by a single placeholder.
        assertEquals("", loaded.get(1).devName);
    }
}
