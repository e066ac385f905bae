/*
 * Stand-in for Play services' messenger-compat proxy: sends messages through the binder.
 */
package ipc;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class BinderMessenger {
    private final IBinder binder;

    public BinderMessenger(IBinder binder) {
        this.binder = binder;
    }

    public void send(Message message) throws RemoteException {
        new Messenger(binder).send(message);
    }
}
