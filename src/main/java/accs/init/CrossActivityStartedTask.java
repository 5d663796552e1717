/*
 * Runnable that rebinds the app through AccsManager, using the ttid and app receiver kept in
 * Launcher_InitAccs static fields, which must already be set when run() executes.
 */
package accs.init;

import com.taobao.accs.AccsException;
import com.taobao.accs.init.Launcher_CrossActivityStarted;
import com.taobao.accs.init.Launcher_InitAccs;
import com.taobao.accs.utl.ALog;

import push.client.accs.AccsManager;

/**
 * 任务：绑定App
 */
public class CrossActivityStartedTask implements Runnable {


    public final Launcher_CrossActivityStarted started;

    public CrossActivityStartedTask(Launcher_CrossActivityStarted started) {
        this.started = started;
    }


    @Override
    public void run() {
        try {
            AccsManager.getInstance().bindApp(Launcher_InitAccs.mTtid, Launcher_InitAccs.mAppReceiver);
        } catch (AccsException accsException) {
            // A failed bind is only logged and swallowed, so run() still returns normally.
            ALog.e("Launcher_CrossActivityStarted", "bindApp", accsException, new Object[0]);
        }
    }
}
