/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.internal;

import com.taobao.accs.IConnection;
import com.taobao.accs.data.Message;
import com.taobao.accs.utl.ALog;

/** The in-process connection used when the push process cannot be reached. */
public class LocalConnection implements IConnection {
    public final String tag;

    public LocalConnection(String tag) {
        this.tag = tag;
        ALog.asked("local connection " + tag);
    }

    @Override
    public void start() {
        ALog.asked("local start");
    }

    @Override
    public void setForeBackState(int state) {
        ALog.asked("local state " + state);
    }

    @Override
    public void send(Message message) {
        ALog.asked("local send " + message);
    }

    @Override
    public String getHost(String host) {
        return host;
    }
}
