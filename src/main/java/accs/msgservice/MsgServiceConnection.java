/*
 * ServiceConnection that keeps a reference to a MsgDistributeService. Both callbacks are empty, so
 * connecting to or losing the service triggers nothing here.
 */
package accs.msgservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.taobao.accs.data.MsgDistributeService;

public class MsgServiceConnection implements ServiceConnection {
    public final MsgDistributeService service;

    public MsgServiceConnection(MsgDistributeService msgDistributeService) {
        service = msgDistributeService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
