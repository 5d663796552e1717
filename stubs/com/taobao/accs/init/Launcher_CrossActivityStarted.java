/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs.init;

/** The push task run when an activity of the app starts. */
public class Launcher_CrossActivityStarted {
}
