/*
 * BroadcastReceiver that relays the app's foreground, background and deep-background transitions
 * to the ACCS connection held by a ReceiverHost. For each action it creates an IPC proxy to
 * ChannelService if the host has none, then records the state. For fore (when the state extra
 * allows) and for deep back it also sends a state frame addressed to the connection's host. An
 * IPCException replaces the host's connection with a LocalConnection for the host's tag.
 */
package accs.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.ChannelService;
import com.taobao.accs.IConnection;
import com.taobao.accs.data.Message;
import com.taobao.accs.utl.ALog;
import com.taobao.aranger.exception.IPCException;

import push.client.accs.util.DeviceUtil;
import push.client.ipc.IpcProxyFactory;

public class StateChangeReceiver extends BroadcastReceiver {
    public final ReceiverHost receiverHost;

    public StateChangeReceiver(ReceiverHost accsArangerListener) {
        this.receiverHost = accsArangerListener;
    }

    /*
        ACTION_STATE_FORE: 记录前台状态，state为true时发送前台状态帧
        ACTION_STATE_BACK: 记录后台状态
        ACTION_STATE_DEEPBACK: 记录深度后台状态，发送后台状态帧
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Config for the host's tag, used only when a proxy has to be created.
            AccsClientConfig config = AccsClientConfig.getConfigByTag(ReceiverHost.getTag(receiverHost));
            // An action matching none of the three cases does nothing. A null action makes the
            // String switch throw, and that is caught below.
            switch(intent.getAction()){
                case "com.taobao.accs.ACTION_STATE_FORE":{
                    if (ReceiverHost.getConnection(receiverHost) == null) {
                        ReceiverHost.setConnection(receiverHost, IpcProxyFactory.createProxy(
                                new ComponentName(context, ChannelService.class), IConnection.class, config));
                    }
                    // The state passed to setForeBackState() follows the action: 1 for fore, 0 for
                    // back, 2 for deep back.
                    ReceiverHost.getConnection(receiverHost).setForeBackState(1);
                    // A missing extra defaults to true, so a fore broadcast sends the frame unless
                    // it carries state=false.
                    boolean start = intent.getBooleanExtra("state", true);
                    if (start) {
                        ReceiverHost.getConnection(receiverHost).send(Message.buildForeground(ReceiverHost.getConnection(receiverHost).getHost(null)));
                        ALog.i(ReceiverHost.getLogTag(), "send foreground state frame");
                    }
                }break;
                case "com.taobao.accs.ACTION_STATE_BACK":{
                    if (ReceiverHost.getConnection(receiverHost) == null) {
                        ReceiverHost.setConnection(receiverHost, IpcProxyFactory.createProxy(
                                new ComponentName(context, ChannelService.class), IConnection.class, config));
                    }
                    // Back only records the state; no frame is sent.
                    ReceiverHost.getConnection(receiverHost).setForeBackState(0);
                }break;
                case "com.taobao.accs.ACTION_STATE_DEEPBACK":{
                    if (ReceiverHost.getConnection(receiverHost) == null) {
                        ReceiverHost.setConnection(receiverHost, IpcProxyFactory.createProxy(
                                new ComponentName(context, ChannelService.class), IConnection.class, config));
                    }
                    ReceiverHost.getConnection(receiverHost).setForeBackState(2);
                    ReceiverHost.getConnection(receiverHost).send(Message.buildBackground(ReceiverHost.getConnection(receiverHost).getHost(null)));
                    ALog.i(ReceiverHost.getLogTag(), "send background state frame");
                }break;
            }
        } catch (Exception e1) {
            ALog.e(ReceiverHost.getLogTag(), "on receive action error, Error:", e1, new Object[0]);
            if (e1 instanceof IPCException) {
                ReceiverHost.setConnection(receiverHost,
                        new com.taobao.accs.internal.LocalConnection(ReceiverHost.getTag(receiverHost)));
                // Here the LocalConnection is installed before handleIpcException runs, the
                // reverse of the order in ArangerDisconnectReceiver.
                DeviceUtil.handleIpcException();
            }
        }
    }

}
