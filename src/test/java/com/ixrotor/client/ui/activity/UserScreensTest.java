/*
 * Robolectric tests for the login, personal data, about, feedback and WeChat entry screens against
 * a backend stub loaded from a JSON file. Each test clears stored preferences and the user
 * singleton first, so no login carries over between tests. Requests to the stub finish
 * asynchronously, so tests that wait on the network poll with Await.until instead of idling a
 * fixed time. The stub records what it receives in users and feedback, and the tests compare those
 * with what the app stored or sent.
 */
package com.ixrotor.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.ixrotor.client.R;
import com.ixrotor.client.ui.fragment.BrowserFragment;
import com.ixrotor.client.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.Constants;
import app.device.SpUtils;
import app.device.UserManager;
import backend.BackendServer;
import support.Await;
import support.Phone;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        SpUtils.prefs = null;
        UserManager.instance = null;
        backend = Phone.backend("src/test/resources/current.json");
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void loginNeedsAMobileThenSavesTheUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no mobile number entered, submit stops at a toast and sends nothing.
        Screens.click(login.findViewById(R.id.btn_login_commit));
        assertEquals("请输入手机号", Screens.toast());
        login.mobileView.setText("13800001234");
        login.codeView.setText("2468");
        Screens.click(login.findViewById(R.id.btn_login_commit));
        // The login request is asynchronous. The activity finishes only once the saved user is in
        // place, so waiting for finishing is enough before reading UserManager.
        Await.until(login::isFinishing);
        // The default nickname is a fixed prefix plus the mobile's last four digits. 13800001234
        // gives the prefix followed by 1234.
        assertEquals("用户1234", UserManager.getInstance().getNickName());
        assertEquals("13800001234", SpUtils.getValue(UserManager.KEY_MOBILE, ""));
        // The user id comes from the backend's reply: the stub keys the id it issued by mobile
        // number.
        assertEquals(backend.users.get("13800001234"), UserManager.getInstance().getUserId());
    }

    @Test
    public void personalDataRenamesAndLogsOut() {
        // saveUserInfo takes the server's JSON reply shape, with the fields under data, so a user
        // can be seeded without logging in.
        UserManager.getInstance().saveUserInfo("{\"data\":{\"uid\":\"u1\",\"mobile\":\"139\",\"nickname\":\"阿明\",\"headimgurl\":\"http://app.example/a.png\"}}");
        PersonalDataActivity screen = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        assertEquals("阿明", Screens.text(screen.getWindow().getDecorView(), R.id.tv_me_nickname));
        assertEquals("http://app.example/a.png", Screens.text(screen.getWindow().getDecorView(), R.id.tv_me_avatar));

        Screens.click(screen.findViewById(R.id.tv_me_nickname));
        Dialog rename = Screens.dialog();
        ((EditText) rename.findViewById(R.id.et_input_message)).setText("小明 ");
        Screens.click(rename.findViewById(R.id.tv_ui_confirm));
        assertEquals("小明", SpUtils.getValue(UserManager.KEY_NICK_NAME, ""));
        assertEquals("小明", Screens.text(screen.getWindow().getDecorView(), R.id.tv_me_nickname));

        Screens.click(screen.findViewById(R.id.btn_me_logout));
        // Logout asks first; the confirm button clears the login and closes the screen.
        Screens.click(Screens.dialog().findViewById(R.id.tv_ui_confirm));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicy() {
        SettingActivity about = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("版本：0.4", Screens.text(about.getWindow().getDecorView(), R.id.tv_setting_version));
        Screens.click(about.findViewById(R.id.tv_setting_privacy));
        assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf(about).getNextStartedActivity().getStringExtra(BrowserFragment.INTENT_KEY_URL));
    }

    @Test
    public void feedbackNeedsTextThenReachesTheBackend() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Screens.click(feedback.findViewById(R.id.btn_message_send));
        assertEquals("请输入反馈内容", Screens.toast());
        ((EditText) feedback.findViewById(R.id.et_message_content)).setText("希望增加定时");
        Screens.click(feedback.findViewById(R.id.btn_message_send));
        // Sending is asynchronous, so the test polls until the success toast appears. Then it
        // checks that the stub recorded the text under content.
        Await.until(() -> "提交成功，感谢您的反馈".equals(Screens.toast()));
        assertEquals("希望增加定时", backend.feedback.get(0).optString("content"));
    }

    @Test
    public void weChatReturnClosesItsPage() {
        // The WeChat entry activity finishes during create. Only create is run, so any finish from
        // a later lifecycle step would not be seen.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
