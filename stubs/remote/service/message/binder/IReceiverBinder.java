/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package remote.service.message.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The app's receiver as the push process sees it. */
public interface IReceiverBinder extends IInterface {
    void probe() throws RemoteException;

    boolean isAlive() throws RemoteException;

    abstract class Stub extends Binder implements IReceiverBinder {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
