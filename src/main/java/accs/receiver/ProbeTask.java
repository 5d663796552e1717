/*
 * Starts MsgDistributeService from the RemoteReceiverService reached through the stub, then writes
 * a debug log; as a Runnable it does this on whatever thread runs it.
 */
package accs.receiver;

import android.content.Intent;

import com.taobao.accs.data.MsgDistributeService;
import com.taobao.accs.utl.ALog;

/**
 * 探测任务：确保消息分发服务在运行
 */
public class ProbeTask implements Runnable {

    public final ProbeReceiverStub stub;

    public ProbeTask(ProbeReceiverStub stub) {
        this.stub = stub;
    }

    @Override
    public void run() {
        // The service doubles as the Context for the explicit Intent, so stub.receiver must be
        // non-null when this runs.
        RemoteReceiverService service = stub.receiver;
        service.startService(new Intent(service, MsgDistributeService.class));
        ALog.d("ServiceImpl", "ReceiverImpl probeTaoBao end......messageServiceBinder [probe]", new Object[0]);
    }
}
