/*
 * Runnable that brings ACCS up. It may first restore the default listener, then registers a
 * Launcher_InitAccs.RegisterCallback. Next it binds the app with the ttid and receiver held
 * statically in Launcher_InitAccs, and last it starts the TaskManager.
 */
package accs.init;

import com.taobao.accs.AccsException;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.init.Launcher_InitAccs;
import com.taobao.accs.utl.ALog;

import push.client.accs.AccsManager;
import push.client.accs.util.DeviceUtil;
import push.client.accs.util.TaskManager;

/**
 * 任务:初始化Accs任务
 */
public class InitAccsTask implements Runnable {

    public final Launcher_InitAccs initAccs;

    public InitAccsTask(Launcher_InitAccs accs) {
        this.initAccs = accs;
    }

    @Override
    public void run() {
        try {
            // The "default" listener is recovered only when DeviceUtil asks for it, and
            // Launcher_InitAccs.mContext must be set beforehand.
            if (DeviceUtil.shouldRecoverListener()) {
                GlobalClientInfo g = GlobalClientInfo.getInstance(Launcher_InitAccs.mContext);
                g.recoverListener("default");
            }
            AccsManager.getInstance().register(new Launcher_InitAccs.RegisterCallback());
            AccsManager.getInstance().bindApp(Launcher_InitAccs.mTtid, Launcher_InitAccs.mAppReceiver);
            // If any earlier call throws AccsException, this start is skipped and the error is
            // only logged.
            TaskManager.getInstance().start();
        } catch (AccsException accsException) {
            ALog.e("Launcher_InitAccs", "bindApp", accsException, new Object[0]);
        }
    }
}
