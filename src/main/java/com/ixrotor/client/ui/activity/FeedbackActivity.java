/*
 * Hosts MessageFragment in the shared fragment layout under the feedback title; all feedback
 * handling lives in the fragment.
 */
package com.ixrotor.client.ui.activity;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.ui.fragment.MessageFragment;

/**
 * 意见反馈页面
 */
public final class FeedbackActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(getString(R.string.menu_feedback));
        // The layout must define fragment_container for this replace.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MessageFragment()).commit();
    }

    @Override
    public void initData() {
    }
}
