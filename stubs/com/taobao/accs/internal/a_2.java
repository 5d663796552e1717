/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.internal;

import com.taobao.accs.d_2;
import com.taobao.accs.data.Message;
import com.taobao.accs.utl.ALog;

/** The in-process connection used when the push process cannot be reached. */
public class a_2 implements d_2 {
    public final String tag;

    public a_2(String tag) {
        this.tag = tag;
        ALog.asked("local connection " + tag);
    }

    @Override
    public void a() {
        ALog.asked("local start");
    }

    @Override
    public void a(int state) {
        ALog.asked("local state " + state);
    }

    @Override
    public void a(Message message) {
        ALog.asked("local send " + message);
    }

    @Override
    public String b(String host) {
        return host;
    }
}
