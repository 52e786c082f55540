/*
 * A Binder base class that registers itself under a given interface descriptor and acts as its own
 * IInterface. Incoming transactions above the user range go to the base Binder first. Anything
 * still unhandled reaches onTransactInternal, which subclasses override and which returns false by
 * default.
 */
package max;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    public RemoteStub(String str) {
        attachInterface(this, str);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    public boolean onTransactInternal(int i, Parcel parcel, Parcel parcel2, int i2) {
        return false;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean handled;
        // Codes above the last user transaction code go to the base Binder
        if (i > 16777215) {
            handled = super.onTransact(i, parcel, parcel2, i2);
        } else {
            // User codes need the caller to have written this binder's descriptor, since
            // enforceInterface throws SecurityException on a mismatch.
            parcel.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        return onTransactInternal(i, parcel, parcel2, i2);
    }
}
