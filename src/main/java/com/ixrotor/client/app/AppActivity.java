/*
 * Base class for the app's screens. onCreate runs handleLaunchIntent, which sets the subclass
 * layout and hooks the first TitleBar found to this activity. It then applies the status bar
 * config and calls initView and initData, in that order, so views exist before either runs. Clicks
 * registered through setOnClickListener all reach onClick, which subclasses override. Disconnect
 * broadcasts are received only between registerConnectionListener and
 * unregisterConnectionListener; they end in onDataChanged, which does nothing unless overridden.
 */
package com.ixrotor.client.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;

import app.device.Constants;

/**
 * 页面基类：布局、标题栏、状态栏、点击、吐司、延时任务，以及蓝牙断开的监听
 */
public abstract class AppActivity extends AppCompatActivity implements TitleBar.OnTitleBarListener, View.OnClickListener {

    /**
     * Bound to the main looper, so postDelayed runnables run on the UI thread; removeCallbacks
     * drops those still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TitleBar titleBar;
    private BroadcastReceiver connectionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLaunchIntent();
    }

    /**
     * 设置布局、标题栏和状态栏，再初始化控件和数据
     */
    public void handleLaunchIntent() {
        // Must come first, because getTitleBar and initView look up views in this layout.
        setContentView(getLayoutId());
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        getStatusBarConfig().init();
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public ImmersionBar getStatusBarConfig() {
        // Dark status bar text by default; a subclass may return another config, which
        // handleLaunchIntent then initialises.
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    public TitleBar getTitleBar() {
        // The result is cached only once found. With no TitleBar in the layout, every call
        // searches again and returns null, so a subclass calling getTitleBar().setTitle needs one
        // in its layout.
        if (titleBar == null) {
            titleBar = findTitleBar(findViewById(android.R.id.content));
        }
        return titleBar;
    }

    /**
     * Depth-first, with children in index order, so the first TitleBar in layout order wins.
     */
    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's left button acts as the back key.
        onBackPressed();
    }

    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void onRightClick(View view) {
    }

    public void setOnClickListener(int... ids) {
        for (int id : ids) {
            // Each id must exist in the current layout; otherwise findViewById returns null and
            // this line throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void toast(int id) {
        toast(getString(id));
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 监听蓝牙设备断开（BleManager 发出的 Constants.ACTION_BLE_DISCONNECT）
     */
    public void registerConnectionListener() {
        // A second call is ignored, so the receiver is registered at most once.
        if (connectionReceiver != null) {
            return;
        }
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // status defaults to 0 when the broadcast carries none; mac may be null.
                onDeviceDisconnected(intent.getStringExtra("mac"), intent.getIntExtra("status", 0));
            }
        };
        registerReceiver(connectionReceiver, new IntentFilter(Constants.ACTION_BLE_DISCONNECT));
    }

    public void unregisterConnectionListener() {
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            // Cleared so the listener can be registered again later, and so a second unregister
            // does nothing.
            connectionReceiver = null;
        }
    }

    /**
     * 设备断开：默认刷新数据
     */
    public void onDeviceDisconnected(String address, int status) {
        onDataChanged(address, status);
    }

    public void onDataChanged(String address, int status) {
    }
}
