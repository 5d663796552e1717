/*
 * Process-wide setup. onCreate publishes the instance, registers AppManager for activity lifecycle
 * callbacks and starts BleManager with this object as its listener. It also starts push setup,
 * with the init task run on a background executor. initBeforeMain reads the static instance, so it
 * must only be called after onCreate. The BLE callbacks below only write to the log.
 */
package com.ixrotor.client.app;

import android.app.Application;
import android.util.Log;

import com.ixrotor.client.service.MQTTService;
import com.taobao.accs.init.Launcher_InitAccs;

import accs.init.InitAccsTask;
import accs.receiver.ReceiverHost;
import push.client.accs.thread.ExecutorUtil;

import app.client.core.manager.AppManager;
import app.device.BleListener;
import app.device.BleManager;
import app.device.DeviceListManager;
import app.device.UserManager;

import java.util.Arrays;

public class AppApplication extends Application implements BleListener {

    public static final String TAG = "AppApplication";
    /**
     * Null until onCreate runs; getInstance returns this field.
     */
    public static AppApplication instance;
    public MQTTService mqttService;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(AppManager.getInstance());
        // Every BLE event from BleManager reaches the logging methods below.
        BleManager.getInstance().init(this, this);
        // 推送：后台初始化，并监听应用状态和推送进程断开
        new ReceiverHost(this, "default");
        ExecutorUtil.execute(new InitAccsTask(new Launcher_InitAccs(this)));
    }

    /**
     * 进入首页前：载入已保存的设备，初始化用户
     */
    public static void initBeforeMain() {
        DeviceListManager.ensureTrailingPlaceholder();
        UserManager.getInstance().init(instance);
    }

    @Override
    public void onBonded() {
        Log.d(TAG, "bluetooth on");
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "device disconnected");
    }

    @Override
    public void onNotifyEnabled() {
        Log.d(TAG, "notify enabled");
    }

    @Override
    public void onNotifyFailed() {
        Log.d(TAG, "notify failed");
    }

    @Override
    public void onDataReceived(byte[] data) {
        Log.d(TAG, "data = " + Arrays.toString(data));
    }

    @Override
    public void onWriteSuccess() {
        Log.d(TAG, "write success");
    }

    @Override
    public void onWriteFailed() {
        Log.d(TAG, "write failed");
    }
}
