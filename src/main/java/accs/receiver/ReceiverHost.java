/*
 * Holds a tag and the current IConnection, and on construction registers two broadcast receivers
 * on the given Context, each handed this host. The three state actions share one
 * StateChangeReceiver, while the disconnect action has its own ArangerDisconnectReceiver. The
 * static accessors take the host as an argument instead of acting on this.
 */
package accs.receiver;

import android.content.Context;
import android.content.IntentFilter;

import com.taobao.accs.IConnection;

/**
 * 推送连接的持有者：注册应用状态和进程断开的广播，保存当前连接
 */
public class ReceiverHost {

    public static final String LOG_TAG = "ReceiverHost";
    public final String tag;
    /**
     * Null until setConnection stores one; nothing in this class creates a connection.
     */
    public IConnection connection;

    public ReceiverHost(Context context, String tag) {
        this.tag = tag;
        IntentFilter states = new IntentFilter("com.taobao.accs.ACTION_STATE_FORE");
        states.addAction("com.taobao.accs.ACTION_STATE_BACK");
        states.addAction("com.taobao.accs.ACTION_STATE_DEEPBACK");
        // Registration happens in the constructor, so every new ReceiverHost registers another
        // pair of receivers on the context.
        context.registerReceiver(new StateChangeReceiver(this), states);
        context.registerReceiver(new ArangerDisconnectReceiver(this), new IntentFilter("com.taobao.aranger.DISCONNECT"));
    }

    public static String getTag(ReceiverHost host) {
        return host.tag;
    }

    public static IConnection getConnection(ReceiverHost host) {
        return host.connection;
    }

    public static void setConnection(ReceiverHost host, IConnection connection) {
        host.connection = connection;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }
}
