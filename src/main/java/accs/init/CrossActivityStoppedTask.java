/*
 * Runnable run for the stopped event that calls AccsManager.bindApp with the same static ttid and
 * receiver from Launcher_InitAccs as the started task.
 */
package accs.init;

import com.taobao.accs.AccsException;
import com.taobao.accs.init.Launcher_CrossActivityStopped;
import com.taobao.accs.init.Launcher_InitAccs;
import com.taobao.accs.utl.ALog;

import push.client.accs.AccsManager;

public class CrossActivityStoppedTask implements Runnable {

    public final Launcher_CrossActivityStopped stopped;

    public CrossActivityStoppedTask(Launcher_CrossActivityStopped stopped) {
        this.stopped = stopped;
    }


    @Override
    public void run() {
        try {
            AccsManager.getInstance().bindApp(Launcher_InitAccs.mTtid, Launcher_InitAccs.mAppReceiver);
        } catch (AccsException accsException) {
            // The AccsException is logged under the stopped tag and goes no further.
            ALog.e("Launcher_CrossActivityStopped", "bindApp", accsException, new Object[0]);
        }
    }
}
