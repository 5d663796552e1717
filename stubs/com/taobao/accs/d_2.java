/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs;

import com.taobao.accs.data.Message;
import com.taobao.aranger.exception.IPCException;

/** A connection to the push service. */
public interface d_2 {
    /** Starts the connection. */
    void a() throws IPCException;

    /** Records the app's state: 1 fore, 0 back, 2 deep back. */
    void a(int state) throws IPCException;

    /** Sends a frame. */
    void a(Message message) throws IPCException;

    /** The host frames go to. */
    String b(String host) throws IPCException;
}
