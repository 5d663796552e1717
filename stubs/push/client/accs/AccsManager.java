/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package push.client.accs;

import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.init.Launcher_InitAccs;
import com.taobao.accs.utl.ALog;

/** Registers the device and binds the app; failure, when set, is thrown by the next call. */
public final class AccsManager {
    private static final AccsManager INSTANCE = new AccsManager();
    public static AccsException failure;

    public static AccsManager getInstance() {
        return INSTANCE;
    }

    private static void failIfAsked() throws AccsException {
        AccsException e = failure;
        failure = null;
        if (e != null) throw e;
    }

    public void register(Launcher_InitAccs.RegisterCallback callback) throws AccsException {
        failIfAsked();
        ALog.asked("register");
        callback.onRegistered("token");
    }

    public void bindApp(String ttid, IAppReceiver receiver) throws AccsException {
        failIfAsked();
        ALog.asked("bindApp " + ttid);
        GlobalClientInfo.getInstance(null).getAppReceiver().put("default", receiver);
    }
}
