/*
 * Shared constants: endpoint strings built from a common base, the broadcast actions BleManager
 * sends, platform and status strings, plain numeric codes, the service prefix used for profile
 * matching, and the first two bytes of every command frame. The numeric codes are named after
 * their own values, so the name and the number must stay equal.
 */
package app.device;

public class Constants {
    public static final String PRIVACY_POLICY_URL = "https://app.example/privacypolicy.html";
    public static final String API_BASE_URL = "https://app.example/api";
    /**
     * These are compile-time concatenations, so changing the base changes every derived endpoint.
     */
    public static final String USER_API_URL = API_BASE_URL + "/user";
    public static final String AUTH_API_URL = API_BASE_URL + "/auth";
    public static final String FEEDBACK_API_URL = API_BASE_URL + "/feedback";

    public static final String UPDATE_CHECK_URL = "https://gateway.example/api/auth?gt=android_update";

    public static final String AUTH_GLOBAL_URL = "https://gateway.example/api/auth";


    /**
     * Sent with the extras "mac" and "status" when a device drops.
     */
    public static final String ACTION_BLE_DISCONNECT = "action.ble.disconnect";

    /**
     * Sent with the extras "cmdId" and "data" for every notification received after
     * onProfileReceived subscribes.
     */
    public static final String ACTION_BLE_NOTIFY = "action.ble.notify";


    public static final String PLATFORM_FWL = "FWL";
    public static final String PLATFORM_FMD = "FMD";

    public static final String STATUS_ON = "1";

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;

    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_161 = 161;
    public static final int CODE_162 = 162;
    public static final int CODE_163 = 163;
    public static final int CODE_164 = 164;
    public static final int CODE_165 = 165;
    public static final int CODE_166 = 166;
    public static final int CODE_177 = 177;
    public static final int CODE_178 = 178;
    public static final int CODE_180 = 180;

    /**
     * Compared with startsWith against the lowercase string form of each service UUID.
     */
    public static final String SERVICE_UUID_PREFIX = "0000fee0";


    /**
     * First and second byte of every frame built by BleManager; both also count toward the frame's
     * check byte.
     */
    public static final byte CMD_HEADER = 104;
    public static final byte CMD_TYPE = 3;

}
