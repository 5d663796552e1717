/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
