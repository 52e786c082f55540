/*
 * Binder-facing interface that takes a request together with a callback and may throw
 * RemoteException.
 */
package max;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteHandler extends IInterface {
    void handleRequest(RemoteRequest remoteRequest, RemoteCallback remoteCallback) throws RemoteException;
}
