/*
 * About screen: initData shows the installed version name, and the privacy link opens the policy
 * page in BrowserActivity.
 */
package com.ixrotor.client.ui.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;

import app.device.Constants;

/**
 * 关于我们：版本号和隐私政策
 */
public final class SettingActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(getString(R.string.menu_aboutus));
        setOnClickListener(R.id.tv_setting_privacy);
    }

    @Override
    public void initData() {
        try {
            // Looks up this app's own package; if the lookup fails, the version line keeps its
            // layout text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_setting_version)).setText(getString(R.string.setting_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The privacy view is the only registered click target, so every click opens the policy.
        BrowserActivity.start(this, Constants.PRIVACY_POLICY_URL);
    }
}
