/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs;

import com.taobao.accs.data.Message;
import com.taobao.aranger.exception.IPCException;

/** A connection to the push service. */
public interface IConnection {
    /** Starts the connection. */
    void start() throws IPCException;

    /** Records the app's state: 1 fore, 0 back, 2 deep back. */
    void setForeBackState(int state) throws IPCException;

    /** Sends a frame. */
    void send(Message message) throws IPCException;

    /** The host frames go to. */
    String getHost(String host) throws IPCException;
}
