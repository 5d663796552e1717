/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service's component in its own process. */
public class ChannelService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
