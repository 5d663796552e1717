/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs;

import com.taobao.aranger.exception.IPCException;

/** The push service in its own process, which keeps the app's receivers. */
public interface IGlobalClientInfoService {
    void setRemoteAgooAppReceiver(IAppReceiver receiver) throws IPCException;

    void setRemoteAppReceiver(String tag, IAppReceiver receiver) throws IPCException;
}
