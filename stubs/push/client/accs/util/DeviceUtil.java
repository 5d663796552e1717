/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package push.client.accs.util;

import com.taobao.accs.utl.ALog;

public final class DeviceUtil {
    /** Whether listeners are recovered at start-up. */
    public static boolean recoverListener = true;

    public static boolean shouldRecoverListener() {
        return recoverListener;
    }

    public static void handleIpcException() {
        ALog.asked("handle IPC exception");
    }
}
