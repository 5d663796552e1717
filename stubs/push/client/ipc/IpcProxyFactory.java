/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package push.client.ipc;

import android.content.ComponentName;

import com.taobao.accs.utl.ALog;
import com.taobao.aranger.exception.IPCException;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Proxies to objects in the push process: every call is recorded; failure, when set, is thrown by
 * the next creation or call.
 */
public final class IpcProxyFactory {
    public static IPCException failure;

    private static void failIfAsked() throws IPCException {
        IPCException e = failure;
        failure = null;
        if (e != null) throw e;
    }

    public static <T> T createProxy(ComponentName component, Class<T> type, Object config) throws IPCException {
        return create(component, type);
    }

    public static <T> T createInstance(ComponentName component, Class<T> type, Object context) throws IPCException {
        return create(component, type);
    }

    private static <T> T create(ComponentName component, Class<T> type) throws IPCException {
        failIfAsked();
        ALog.asked("proxy " + type.getSimpleName() + " at " + component.getClassName());
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            failIfAsked();
            ALog.asked("remote " + method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }
}
