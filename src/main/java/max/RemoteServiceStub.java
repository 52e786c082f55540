/*
 * Receives Binder transactions for sign-in callbacks and dispatches them by transaction code.
 * Codes up to 16777215 must carry this stub's interface descriptor, while higher codes go to the
 * Binder base class first. Codes 3, 4, 6 and 7 read their parcelables from the data parcel, code 8
 * posts a status to the callbacks' handler, and any other code returns false.
 */
package max;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class RemoteServiceStub extends Binder implements IInterface {
    public RemoteServiceStub(String descriptor) {
        // Registers this object under the descriptor so queryLocalInterface can return it to
        // callers in the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        if (code <= 16777215) {
            // enforceInterface checks the descriptor the caller wrote and throws SecurityException
            // on a mismatch.
            data.enforceInterface(getInterfaceDescriptor());
        } else {
            handled = super.onTransact(code, data, reply, flags);
        }

        if (handled) {
            return true;
        }

        // The cast requires every instance to be a SignInCallbacksStub, and code 8 further
        // requires StatusCallbacks.
        SignInCallbacksStub callbacks = (SignInCallbacksStub) this;
        if (code != 3) {
            if (code != 4) {
                if (code != 6) {
                    if (code != 7) {
                        if (code != 8) {
                            return false;
                        }
                        StatusParcel raw = ParcelUtils.readParcelable(data, StatusParcel.CREATOR);
                        StatusCallbacks statusCallbacks = (StatusCallbacks) callbacks;
                        // The status is delivered on the handler's thread rather than on the
                        // Binder thread running onTransact.
                        statusCallbacks.handler.post(new DeliverStatusRunnable(statusCallbacks, raw));
                    } else {
                        Status status = ParcelUtils.readParcelable(data, Status.CREATOR);
                        GoogleSignInAccount googleSignInAccount = ParcelUtils.readParcelable(data, GoogleSignInAccount.CREATOR);
                    }
                } else {
                    Status status = ParcelUtils.readParcelable(data, Status.CREATOR);
                }
            } else {
                ParcelUtils.readParcelable(data, Status.CREATOR);
            }
        } else {
            ParcelUtils.readParcelable(data, EventParcel.CREATOR);
            AccountParcel accountParcel = ParcelUtils.readParcelable(data, AccountParcel.CREATOR);
        }
        // Every handled code answers with an empty no-exception reply and returns true.
        reply.writeNoException();
        return true;
    }
}
