package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WifiHelper {  //获取wifi的ssid和bssid

    public final Context appContext;

    public WifiHelper(final Context context) {
        this.appContext = context;
    }

    /**
     * Returns the information about the currently configured Wi-Fi access point
     * or <code>null</code> if not set.
     */
    private WifiInfo getWifiInfo() {
        final WifiManager wifiManager = (WifiManager) this.appContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * Returns the network information about the current WLAN connection.
     */
    private NetworkInfo getWifiNetworkInfo() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    private boolean isWifiConnected() {
        final NetworkInfo networkInfo = getWifiNetworkInfo();
        // A missing Wi-Fi NetworkInfo counts as not connected.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * Scans for the given SSID and returns its raw octets decoded as ISO-8859-1,
     * read by reflection from the hidden wifiSsid field of the scan result.
     * Falls back to the given SSID if it is not found within about 100 ms.
     */
    public String resolveRawSsid(String ssidToResolve) {
        final WifiManager wifiManager = (WifiManager) this.appContext.getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan, so the loop may see results from an earlier scan.
        wifiManager.startScan();
        long scanStarted = System.currentTimeMillis();
        String rawSsid = ssidToResolve;
        boolean targetNetworkFound = false;
        // Polls every 20 ms until a match or about 100 ms have passed, which is about five reads.
        // At least one read always happens.
        do {
            try {
                Thread.sleep(20);
            } catch (final InterruptedException e) {
                return rawSsid;
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (final ScanResult scanResult : scanResults) {
                if (scanResult.SSID != null && scanResult.SSID.equals(ssidToResolve)) {
                    try {
                        // If reflection fails, the given SSID is kept, but the network still
                        // counts as found and the loop stops.
                        Field wifiSsidField = ScanResult.class.getDeclaredField("wifiSsid");
                        wifiSsidField.setAccessible(true);
                        Class<?> wifiSsidClass = wifiSsidField.getType();
                        Object wifiSsid = wifiSsidField.get(scanResult);
                        Method octetsMethod = wifiSsidClass.getDeclaredMethod("getOctets");
                        byte[] ssidBytes = (byte[]) octetsMethod.invoke(wifiSsid);
                        // ISO-8859-1 maps each byte to the char of the same value 0-255, so the
                        // octets survive unchanged. For example, byte 0xC3 becomes U+00C3.
                        rawSsid = new String(ssidBytes, "ISO-8859-1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    targetNetworkFound = true;
                    break;
                }
            }
        } while (System.currentTimeMillis() - scanStarted < 100 && !targetNetworkFound);
        return rawSsid;
    }

    /**
     * Returns the SSID of the curretly configured Wi-Fi access point or
     * <code>null</code> if not set.
     */
    public String getCurrentSsid() {
        final WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null && this.isWifiConnected()) {
            final int len = wifiInfo.getSSID().length();
            // Strips the surrounding quotes, so "\"Home\"" returns Home. Unquoted SSIDs are
            // returned as they are.
            if (!wifiInfo.getSSID().startsWith("\"") || !wifiInfo.getSSID().endsWith("\"")) {
                return wifiInfo.getSSID();
            } else {
                return wifiInfo.getSSID().substring(1, len - 1);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the BSSID of the curretly configured Wi-Fi access point or
     * <code>null</code> if not set.
     */
    public String getCurrentBssid() {
        final WifiInfo wifiInfo = getWifiInfo();
        // Returns the BSSID only while Wi-Fi is connected; otherwise it returns null.
        if (wifiInfo != null && this.isWifiConnected()) {
            return wifiInfo.getBSSID();
        } else {
            return null;
        }
    }


}
