/*
 * Hosts MeFragment in the shared fragment layout under the user title.
 */
package com.ixrotor.client.ui.activity;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.ui.fragment.MeFragment;

/**
 * 个人资料页面
 */
public final class PersonalDataActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(getString(R.string.menu_user));
        // Each creation replaces the container's content with a new MeFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MeFragment()).commit();
    }

    @Override
    public void initData() {
    }
}
