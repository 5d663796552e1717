/*
 * Binder stub handed to the remote message service. probe() logs and passes a ProbeTask built from
 * this stub to ExecutorUtil.execute, while isAlive() always answers true.
 */
package accs.receiver;

import android.os.RemoteException;

import com.taobao.accs.utl.ALog;

import push.client.accs.thread.ExecutorUtil;
import remote.service.message.binder.IReceiverBinder;

public class ProbeReceiverStub extends IReceiverBinder.Stub {

    public final RemoteReceiverService receiver;

    public ProbeReceiverStub(RemoteReceiverService remoteReceiverService) {
        receiver = remoteReceiverService;
    }

    @Override
    public void probe() throws RemoteException {
        ALog.d("ServiceImpl", "ReceiverImpl probeTaoBao begin......messageServiceBinder [probe]", new Object[0]);
        // The task gets this stub, and through its field the owning RemoteReceiverService.
        ExecutorUtil.execute(new ProbeTask(this));
    }

    @Override
    public boolean isAlive() throws RemoteException {
        return true;
    }
}
