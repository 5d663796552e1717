/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.init;

import android.content.Context;

import com.taobao.accs.IAppReceiver;
import com.taobao.accs.utl.ALog;

/** The push start-up: the app's context, its ttid and its receiver. */
public class Launcher_InitAccs {
    public static Context mContext;
    public static String mTtid;
    public static IAppReceiver mAppReceiver;

    public Launcher_InitAccs(Context context) {
        mContext = context;
        mTtid = context.getPackageName() + "@android";
        mAppReceiver = (dataId, data) -> ALog.asked("data " + dataId);
    }

    /** The registration callback. */
    public static class RegisterCallback {
        public void onRegistered(String token) {
            ALog.asked("registered " + token);
        }
    }
}
