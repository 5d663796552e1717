/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.client;

import android.content.Context;

import com.taobao.accs.IAppReceiver;
import com.taobao.accs.utl.ALog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The app's receivers, by tag. */
public final class GlobalClientInfo {
    /** The agoo (notification) receiver, once set. */
    public static IAppReceiver mAgooAppReceiver;
    private static GlobalClientInfo instance;
    private final Map<String, IAppReceiver> receivers = new ConcurrentHashMap<>();

    public static synchronized GlobalClientInfo getInstance(Context context) {
        if (instance == null) instance = new GlobalClientInfo();
        return instance;
    }

    public Map<String, IAppReceiver> getAppReceiver() {
        return receivers;
    }

    public void recoverListener(String tag) {
        ALog.asked("recover listener " + tag);
    }
}
