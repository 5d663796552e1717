/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taobao.accs.utl.ALog;

import accs.msgservice.MsgServiceConnection;
import accs.receiver.RemoteReceiverService;

/** Hands pushed messages to the app: it binds the app's receiver service while it runs. */
public class MsgDistributeService extends Service {
    public MsgServiceConnection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        connection = new MsgServiceConnection(this);
        ALog.asked("bind receiver " + bindService(new Intent(this, RemoteReceiverService.class), connection, BIND_AUTO_CREATE));
    }

    @Override
    public void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
