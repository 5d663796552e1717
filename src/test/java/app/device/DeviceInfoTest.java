/*
 * Robolectric tests of the device identity helpers and WifiHelper. They feed values in through
 * Settings.Secure and the Wi-Fi and connectivity shadows, then check the formatted results.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void macIsFormattedAndTheJsonNamesTheDevice() throws Exception {
        // Bytes become two-digit upper-case hex joined by colons, with the sign ignored: (byte)
        // 0xC2 becomes C2.
        assertEquals("0A:1B:C2:FF:00:7E", DeviceInfoUtils.formatMac(new byte[]{0x0A, 0x1B, (byte) 0xC2, (byte) 0xFF, 0, 0x7E}));
        // Input that is not six bytes long, or is null, gives an empty string.
        assertEquals("", DeviceInfoUtils.formatMac(new byte[]{1, 2}));
        assertEquals("", DeviceInfoUtils.formatMac(null));

        Settings.Secure.putString(context.getContentResolver(), "android_id", "abc123");
        JSONObject json = new JSONObject(DeviceInfoUtils.buildDeviceInfoJson(context));
        assertEquals("abc123", json.getString("android_id"));
        assertEquals(android.os.Build.MODEL, json.getString("sys_model"));
        // The serial is empty in this environment, and the key is still present.
        assertEquals("", json.getString("serial_no"));
        Settings.Secure.putString(context.getContentResolver(), "android_id", DeviceInfoUtils.DEFAULT_ANDROID_ID);
        // The default android id is reported as empty, not passed through.
        assertEquals("", DeviceInfoUtils.getAndroidId(context));
    }

    @Test
    public void wifiNamesAreGivenOnlyWhileConnected() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        // The shadow WifiManager returns this SSID and BSSID as the connection info.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiHelper wifi = new WifiHelper(context);
        assertEquals("Home", wifi.getCurrentSsid());
        assertEquals("00:11:22:33:44:55", wifi.getCurrentBssid());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Once the Wi-Fi network reports disconnected, both names are null even though WifiManager
        // still holds the old info.
        assertNull(wifi.getCurrentSsid());
        assertNull(wifi.getCurrentBssid());
    }
}
