/*
 * Bound service that returns its single ProbeReceiverStub, built with this service, to every
 * client, whatever Intent the client binds with.
 */
package accs.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送进程绑定的接收服务，其 Binder 应答探测
 */
public class RemoteReceiverService extends Service {

    public final ProbeReceiverStub binder = new ProbeReceiverStub(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
