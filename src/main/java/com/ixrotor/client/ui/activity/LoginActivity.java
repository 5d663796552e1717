/*
 * Sign-in screen: the commit button sends the trimmed mobile number and code as JSON to the auth
 * endpoint. The reply is handled on the UI thread. A result code of 1 stores the whole response
 * through UserManager and closes the screen; any other code or an error shows a failure toast.
 */
package com.ixrotor.client.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.Constants;
import app.device.HttpUtil;
import app.device.ResultCallback;
import app.device.UserManager;

/**
 * 登录：手机号和验证码
 */
public final class LoginActivity extends AppActivity {

    public EditText mobileView, codeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(getString(R.string.menu_nouser));
        mobileView = findViewById(R.id.et_login_mobile);
        codeView = findViewById(R.id.et_login_code);
        // Only this button is registered, so onClick needs no view check.
        setOnClickListener(R.id.btn_login_commit);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        String mobile = mobileView.getText().toString().trim();
        // Only the mobile number is checked; an empty code is still sent.
        if (TextUtils.isEmpty(mobile)) {
            toast(R.string.login_mobile_empty);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("code", codeView.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.postJson(Constants.AUTH_API_URL, json.toString(), new ResultCallback() {
            @Override
            public void onResult(int resultCode, JSONObject response) {
                // Posted to the UI thread, because the toasts and finish must run there.
                runOnUiThread(() -> {
                    if (resultCode == 1) {
                        // The raw response text is stored, not individual fields.
                        UserManager.getInstance().saveUserInfo(response.toString());
                        toast(R.string.login_success);
                        finish();
                    } else {
                        toast(R.string.login_failed);
                    }
                });
            }

            @Override
            public void onError(int error) {
                runOnUiThread(() -> toast(R.string.login_failed));
            }
        });
    }
}
