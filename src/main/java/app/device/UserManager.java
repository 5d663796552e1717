/*
 * Keeps the signed-in user as a single in-memory UserInfo on a lazily created shared instance, and
 * mirrors its fields in SpUtils preferences under the KEY_ constants. At startup, init restores
 * that user from preferences. When no device id is stored yet, init also posts device info to the
 * server and saves the returned id asynchronously. saveUserInfo writes a server reply to
 * preferences and memory, logout blanks both, and the getters return "" while no user is held.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:用户信息管理类，登录注册用
 */
public class UserManager {

    public static final String TAG = "UserManager";
    public static UserManager instance;
    /**
     * Null means logged out; setUserInfo only changes this field and never touches preferences.
     */
    public UserInfo currentUser;
    public static final String KEY_MOBILE_ID = "mobileId";
    public static final String KEY_FIRST_LAUNCH = "is_first_launch";
    public static final String KEY_LOGIN_TIME = "login_time";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_HEADER_IMG_URL = "headerImgUrl";
    public static final String KEY_LOCAL_HEADER_IMG_URL = "local_headerImgUrl";
    public static final String KEY_LOCAL_HEADER_IMG = "local_headerImgUrl";


    /**
     * Created on the first call and reused afterwards.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }


    /**
     * 初始化
     */
    public void init(Context context) {

        // An empty id means none has been saved yet, so the request runs on every init until one
        // succeeds.
        final String mobileId = SpUtils.getValue(KEY_MOBILE_ID, "");
        if (TextUtils.isEmpty(mobileId)) {
            //首次启动查用户
            final String request_url = "https://server.example/api/user";

            HttpUtil.postJson(request_url, DeviceInfoUtils.buildDeviceInfoJson(context), new ResultCallback() {
                @Override
                public void onResult(int code, JSONObject json) {
                    // Only code 1 with a non-empty "usid" inside "data" stores an id. Other
                    // replies and errors are dropped, which leaves the key empty for the next init
                    // to retry.
                    if (code == 1) {
                        JSONObject dataJsonObj = json.optJSONObject("data");
                        if (dataJsonObj != null) {
                            String devId = dataJsonObj.optString("usid", "");
                            Log.d(TAG, "devId = " + devId);
                            if (!TextUtils.isEmpty(devId)) {
                                SpUtils.saveValue(KEY_MOBILE_ID, devId);
                            }
                        }
                    }
                }

                @Override
                public void onError(int code) {

                }
            });
        }

        // These reads happen right away, without waiting for the device-id request above.
        String userId = SpUtils.getValue(KEY_USER_ID, "");
        String nickName = SpUtils.getValue(KEY_NICK_NAME, "");
        String mobile = SpUtils.getValue(KEY_MOBILE, "");
        String headerImgUrl = SpUtils.getValue(KEY_HEADER_IMG_URL, "");
        int userType = SpUtils.getValue(KEY_USER_TYPE, 0);
        // All three fields must be non-empty. saveUserInfo accepts an empty nickname, and such a
        // user is not restored here, e.g. uid "42" with a mobile set and nickname "" leaves
        // currentUser null.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(mobile)) {
            setUserInfo(new UserInfo(userId, nickName, userType, mobile, headerImgUrl));
        } else {
            Log.d(TAG, "无用户登录！");
        }
    }

    public void setNickName(String nickName) {
        // With no user held, the nickname is neither set nor saved.
        if (currentUser == null) {
            return;
        }
        currentUser.nickName = nickName;
        SpUtils.saveValue(KEY_NICK_NAME, nickName);
    }

    public String getMobile() {
        return currentUser != null ? currentUser.mobile : "";
    }

    public String getUserId() {
        return currentUser != null ? currentUser.userId : "";
    }

    public UserInfo getUserInfo() {
        return currentUser;
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * Blank strings are enough to stop init from restoring a user; the stored user type and device
     * id are left as they are.
     */
    public void logout() {
        setUserInfo(null);
        SpUtils.saveValue(KEY_USER_ID, "");
        SpUtils.saveValue(KEY_NICK_NAME, "");
        SpUtils.saveValue(KEY_MOBILE, "");
        SpUtils.saveValue(KEY_HEADER_IMG_URL, "");
        SpUtils.saveValue(KEY_LOCAL_HEADER_IMG_URL, "");
    }

    public String getNickName() {
        return currentUser != null ? currentUser.nickName : "";
    }

    public void saveUserInfo(String userInfoJsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(userInfoJsonStr);
            // A reply without a "data" object throws here, and nothing is saved.
            JSONObject dataJsonObj = jsonObject.getJSONObject("data");
            String uid = dataJsonObj.optString("uid", "");
            String nickName = dataJsonObj.optString("nickname", "");
            String mobile = dataJsonObj.optString("mobile", "");
            String headerUrl = dataJsonObj.optString("headimgurl", "");
            int userType = dataJsonObj.optInt("type", 0);
            // Preferences are written before the in-memory user, so both hold the same values. The
            // user type is stored in its string form, e.g. 2 as "2", and init reads it back as an
            // int.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mobile)) {
                SpUtils.saveValue(KEY_USER_ID, uid);
                SpUtils.saveValue(KEY_NICK_NAME, nickName);
                SpUtils.saveValue(KEY_MOBILE, mobile);
                SpUtils.saveValue(KEY_HEADER_IMG_URL, headerUrl);
                SpUtils.saveValue(KEY_USER_TYPE, userType);
                setUserInfo(new UserInfo(uid, nickName, userType, mobile, headerUrl));
                Log.d(TAG, "saveUserInfo success !!");
            } else {
                Log.d(TAG, "用户数据异常！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "用户数据异常！");
        }
    }

    public void setUserInfo(UserInfo currentUser) {
        this.currentUser = currentUser;

    }

    public String getHeaderImgUrl() {
        return currentUser != null ? currentUser.headerImgUrl : "";
    }

}
