/*
 * Gathers build properties and device identifiers, and serializes them into one JSON string with
 * buildDeviceInfoJson. The MAC comes from the wlan0 network interface and is either formatted as
 * colon-separated hex or packed into a long. Missing or placeholder values for the MAC, Android ID
 * and serial number are returned as empty strings, never null.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtils {

    /**
     * A formatted MAC equal to this is reported as no address.
     */
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    /**
     * An Android ID equal to this is reported as empty.
     */
    public static final String DEFAULT_ANDROID_ID = "9774d56d682e549c";
    public static final byte[] HEX_DIGITS = new byte[]{
            '0', '1', '2', '3','4','5','6', '7','8','9','A','B','C','D','E','F',
    };

    /**
     * Builds 17 characters: 6 bytes of two uppercase hex digits each, plus 5 colons. For example
     * {0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F} gives "0A:1B:2C:3D:4E:5F"; null or any length other
     * than 6 gives "".
     */
    public static String formatMac(byte[] macBytes) {
        if (macBytes != null && macBytes.length == 6){
            byte[] buffer = new byte[17];
            int pos = 0;
            for (int index = 0; index <= 5; index++) {
                byte b = macBytes[index];
                int lowPos = pos + 1;
                byte[] digits = HEX_DIGITS;
                // Masking with 240 before the shift keeps a negative byte from indexing outside
                // the 16 digits.
                buffer[pos] = digits[(b & 240) >> 4];
                int separatorPos = lowPos + 1;
                buffer[lowPos] = digits[b & 15];
                // No colon follows the last byte, which is why the buffer is 17 characters and not
                // 18.
                if (index != 5) {
                    pos = separatorPos + 1;
                    buffer[separatorPos] = ':';
                } else {
                    pos = separatorPos;
                }
            }
            return new String(buffer);
        }
        return "";
    }
    /**
     * A JSONException only stops the filling, so the keys added before it are still returned.
     */
    public static String buildDeviceInfoJson(Context context) {
        JSONObject root = new JSONObject();
        try {
            root.put("pt", "sys");
            root.put("sys_model", getModel());
            root.put("sys_device", getDeviceName());
            root.put("sys_brand", getBrand());
            root.put("sys_manufacture", getManufacturer());
            root.put("mac", getMacAddress());
            root.put("android_id", getAndroidId(context));
            root.put("serial_no", getSerialNumber());
            root.put("ram_size", MemoryUtils.getRamSize(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public static String getManufacturer(){
        return Build.MANUFACTURER;
    }
    /**
     * Packs the bytes big-endian into the low 48 bits, shifting after every byte but the last, so
     * {1, 2, 3, 4, 5, 6} gives 0x010203040506. The mask with 255 stops a negative byte from
     * setting the higher bits; no address gives 0.
     */
    public static long getMacAsLong() {
        long hardware = 0;
        byte[] macBytes = getWlanMacBytes();
        if (macBytes != null && macBytes.length == 6){
            for(int i = 0; i < 6; i++) {
                hardware |= macBytes[i] & 255;
                if (i != 5) {
                    hardware <<= 8;
                }
            }
            return hardware;
        }
        return 0;
    }
    public static String getMacAddress() {
        String hardware = formatMac(getWlanMacBytes());
        return (TextUtils.isEmpty(hardware) || hardware.equals(DEFAULT_MAC_ADDRESS)) ? "" : hardware;
    }
    /**
     * Returns null when no wlan0 interface exists, the interface list is null, or the lookup
     * throws.
     */
    public static byte[] getWlanMacBytes(){
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return null;
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface nif = networkInterfaces.nextElement();
                String name = nif.getName();
                if (name.equals("wlan0")){
                    return nif.getHardwareAddress();
                }
            }
        } catch (Exception ex){
            Log.e("tag" , ex.getMessage(), ex);
        }
        return null;
    }
    /**
     * 获取设备硬件序列号
     *
     * @return 设备硬件序列号
     */
    public static String getSerialNumber() {
        // From Android O on, Build.SERIAL is never read and "" is returned; on earlier versions
        // "unknown" is also turned into "".
        String serial = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return serial;
        }
        serial = android.os.Build.SERIAL;
        if (!TextUtils.isEmpty(serial) && !serial.equals("unknown")) {
            return serial;
        }
        return "";
    }
    /**
     * 设备名称
     *
     * @return 设备名称
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }
    public static String getModel() {
        return android.os.Build.MODEL;
    }
    /**
     * 获取设备的AndroidId
     *
     * @return 设备的AndroidId
     */
    public static String getAndroidId(Context context) {
        // A null context gives "" instead of throwing.
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (!TextUtils.isEmpty(androidId) && !DEFAULT_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        return "";
    }

    public static String getBoard() {
        return android.os.Build.BOARD;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }
}
