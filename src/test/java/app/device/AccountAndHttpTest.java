/*
 * Robolectric tests of user persistence, one-time device registration, HTTP callbacks and the
 * version comparison. They run against a local BackendServer that answers from a stub file and
 * acts as the HTTP proxy. The static preference store and the UserManager singleton are cleared
 * before each test, so the object under test is built fresh. The server is stopped after each
 * test.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotor.client.app.AppApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class AccountAndHttpTest {
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        SpUtils.prefs = null;
        UserManager.instance = null;
        // useAsProxy routes the app's HTTP calls through this server, so requests to other hosts
        // in this file are answered by it.
        backend = new BackendServer(Path.of("stubs/backend/update.json")).useAsProxy();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void initRegistersTheDeviceOnceAndRestoresTheSavedUser() throws Exception {
        SpUtils.saveValue(UserManager.KEY_USER_ID, "u1");
        SpUtils.saveValue(UserManager.KEY_NICK_NAME, "小明");
        SpUtils.saveValue(UserManager.KEY_MOBILE, "13800000000");
        SpUtils.saveValue(UserManager.KEY_USER_TYPE, 1);
        // init reads the four saved keys back into the user info.
        UserManager.getInstance().init(AppApplication.getInstance());
        assertEquals("小明", UserManager.getInstance().getNickName());
        assertEquals(1, UserManager.getInstance().getUserInfo().userType);

        // Registration runs in the background. The test waits until the mobile id it stores
        // appears.
        Await.until(() -> !SpUtils.getValue(UserManager.KEY_MOBILE_ID, "").isEmpty());
        JSONObject device = backend.registrations.get(0);
        assertEquals("sys", device.getString("pt"));
        // The registration body carries pt "sys" and a ram_size field.
        assertTrue(device.has("ram_size"));

        UserManager.getInstance().init(AppApplication.getInstance());
        // Gives any second registration time to arrive before the count is checked.
        Thread.sleep(500);
        // The saved mobile id stops a second init from registering again.
        assertEquals(1, backend.registrations.size());
    }

    @Test
    public void userIsSavedRenamedAndLoggedOut() {
        UserManager users = UserManager.getInstance();
        users.setNickName("nobody");
        // Before login, renaming is not persisted.
        assertEquals("", SpUtils.getValue(UserManager.KEY_NICK_NAME, ""));

        // Login data is read from the data object: uid, mobile, nickname and type.
        users.saveUserInfo("{\"data\":{\"uid\":\"u2\",\"mobile\":\"139\",\"nickname\":\"阿红\",\"type\":2}}");
        assertTrue(users.isLoggedIn());
        users.setNickName("红红");
        assertEquals("红红", SpUtils.getValue(UserManager.KEY_NICK_NAME, ""));
        users.saveUserInfo("{\"data\":{\"uid\":\"\",\"mobile\":\"139\"}}");
        users.saveUserInfo("not json");
        // A payload with an empty uid and a string that is not JSON both leave the stored user
        // unchanged.
        assertEquals("u2", users.getUserId());

        users.logout();
        assertFalse(users.isLoggedIn());
        // Logout empties the saved user id but keeps the saved user type of 2.
        assertEquals("", SpUtils.getValue(UserManager.KEY_USER_ID, "x"));
        assertEquals(2, SpUtils.getInt(UserManager.KEY_USER_TYPE));
    }

    @Test
    public void httpAnswersReachTheCallback() {
        AtomicReference<Object> post = new AtomicReference<>();
        AtomicReference<Object> update = new AtomicReference<>();
        AtomicReference<Object> page = new AtomicReference<>();
        HttpUtil.postJson("https://app.example/api/feedback", "{\"content\":\"好用\"}", recorder(post));
        HttpUtil.get("https://api.update-host.example/api/auth?gt=android_update", recorder(update));
        HttpUtil.get(Constants.PRIVACY_POLICY_URL, recorder(page));
        Await.until(() -> post.get() != null && update.get() != null && page.get() != null);
        assertEquals(1, post.get());
        assertEquals("好用", backend.feedback.get(0).optString("content"));
        assertEquals(1, update.get());
        // The privacy page answers without a data object, and its callback reports error 2.
        assertEquals("error 2", page.get());

        backend.stop();
        AtomicReference<Object> refused = new AtomicReference<>();
        HttpUtil.postJson(Constants.FEEDBACK_API_URL, "{}", recorder(refused));
        Await.until(() -> refused.get() != null);
        // With the server stopped, the refused connection reports error 0.
        assertEquals("error 0", refused.get());
    }

    @Test
    public void updateIsRequiredOnlyForANewerVersionOfAnyShape() {
        assertTrue(VersionUtils.isUpdateRequired("0.5"));
        assertTrue(VersionUtils.isUpdateRequired("1.0"));
        assertFalse(VersionUtils.isUpdateRequired("0.4"));
        assertFalse(VersionUtils.isUpdateRequired("0.3"));
        // A version with a third part counts as newer when it goes past the current one. Text that
        // does not parse, and empty text, never requires an update.
        assertTrue(VersionUtils.isUpdateRequired("0.4.1"));
        assertFalse(VersionUtils.isUpdateRequired("x.y"));
        assertFalse(VersionUtils.isUpdateRequired(""));
    }

    private static ResultCallback recorder(AtomicReference<Object> result) {
        return new ResultCallback() {
            @Override
            public void onResult(int resultCode, JSONObject response) {
                // A result is recorded only when the response has a data object; otherwise the
                // reference stays null and the wait keeps polling.
                if (response.has("data")) result.set(resultCode);
            }

            @Override
            public void onError(int error) {
                result.set("error " + error);
            }
        };
    }
}
