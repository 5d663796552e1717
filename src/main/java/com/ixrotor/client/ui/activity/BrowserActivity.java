/*
 * Screen that shows one web page. start puts the url in the intent, and initView passes it to a
 * BrowserFragment placed in the fragment container. The title is always the privacy title,
 * whatever the url.
 */
package com.ixrotor.client.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.ui.fragment.BrowserFragment;

/**
 * 浏览器页面
 */
public final class BrowserActivity extends AppActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class).putExtra(BrowserFragment.INTENT_KEY_URL, url);
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void initView() {
        getTitleBar().setTitle(getString(R.string.privacy_title));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                BrowserFragment.newInstance(getIntent().getStringExtra(BrowserFragment.INTENT_KEY_URL))).commit();
    }

    @Override
    public void initData() {
    }
}
