/*
 * BroadcastReceiver that reacts when the aranger IPC link reports a disconnect. It pushes the
 * process-local Agoo receiver and the per-tag app receivers to the remote ChannelService and
 * recovers listeners for the host's tag. Then it swaps the host's connection for a fresh IPC proxy
 * and starts it. The ReceiverHost is shared state: its tag selects the config, and its connection
 * is read and replaced through static accessors. An IPC failure falls back to a LocalConnection.
 */
package accs.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.ChannelService;
import com.taobao.accs.IConnection;
import com.taobao.accs.IGlobalClientInfoService;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.utl.ALog;
import com.taobao.aranger.exception.IPCException;

import push.client.accs.util.DeviceUtil;
import push.client.ipc.IpcProxyFactory;

import java.util.Map;

public class ArangerDisconnectReceiver extends BroadcastReceiver {
    public final ReceiverHost receiverHost;

    public ArangerDisconnectReceiver(ReceiverHost accsArangerListener) {
        this.receiverHost = accsArangerListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The config is looked up before the action check, so it is resolved for every
            // broadcast, though only the disconnect path uses it.
            AccsClientConfig config = AccsClientConfig.getConfigByTag(ReceiverHost.getTag(receiverHost));
            //aranger断开后，重新设置远程需要缓存的数据并重建连接
            if ("com.taobao.aranger.DISCONNECT".equals(intent.getAction())) {
                // Proxy for the global client info service inside the ChannelService component;
                // each setRemote call below goes through it.
                IGlobalClientInfoService remoteService = IpcProxyFactory.createInstance(
                        new ComponentName(context, ChannelService.class), IGlobalClientInfoService.class, context);
                // Skipped when no Agoo receiver has been set in the static field.
                if (GlobalClientInfo.mAgooAppReceiver != null) {
                    remoteService.setRemoteAgooAppReceiver(GlobalClientInfo.mAgooAppReceiver);
                }
                if (GlobalClientInfo.getInstance(context).getAppReceiver() != null) {
                    // Each tag-to-receiver entry is copied to the remote side under the same key;
                    // a null map skips this step.
                    for (Map.Entry<String, IAppReceiver> entry : GlobalClientInfo.getInstance(context).getAppReceiver().entrySet()){
                        remoteService.setRemoteAppReceiver(entry.getKey(),entry.getValue());
                    }
                }
                GlobalClientInfo.getInstance(context).recoverListener(ReceiverHost.getTag(receiverHost));
                // The connection is replaced only after receivers and listeners are restored, and
                // start() is then called on the new one.
                ReceiverHost.setConnection(receiverHost, IpcProxyFactory.createProxy(
                        new ComponentName(context, ChannelService.class), IConnection.class, config));
                ReceiverHost.getConnection(receiverHost).start();
            }
        } catch (Exception e1) {
            ALog.e(ReceiverHost.getLogTag(), "on receive action error, Error:", e1, new Object[0]);
            // On IPCException the connection is replaced with a new LocalConnection built from this
            // tag; other exceptions are only logged and leave the connection unchanged.
            if (e1 instanceof IPCException) {
                DeviceUtil.handleIpcException();
                ReceiverHost.setConnection(receiverHost,
                        new com.taobao.accs.internal.LocalConnection(ReceiverHost.getTag(receiverHost)));
            }
        }
    }
}
