/*
 * Binder interface for receiving a result code with an optional Bundle under the descriptor
 * "android.support.v4.os.IResultReceiver". The stub answers the interface query with that
 * descriptor. For transaction 1 it unpacks the code and the bundle and passes them to the receiver
 * of this object, cast to LocalResultReceiver. The proxy only wraps a remote IBinder.
 */
package max;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Objects;

public interface ResultReceiverAidl extends IInterface {
    public static abstract class ResultReceiverStub extends Binder implements ResultReceiverAidl {
        public static final int RESULT_CODE = 0;

        public ResultReceiverStub() {
            // Attaching the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                // Transaction 1 delivers a result code and an optional bundle
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int code2 = data.readInt();
                    // A leading int says whether a Bundle follows: 0 means null, and any other
                    // value reads the bundle from the parcel.
                    Bundle bundle = ((data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);
                    // Any stub that receives transaction 1 must be a LocalResultReceiver with a
                    // non-null receiver, or the cast or requireNonNull throws.
                    LocalResultReceiver rc = (LocalResultReceiver) this;
                    Objects.requireNonNull(rc.receiver);
                    rc.receiver.onReceiveResult(code2, bundle);
                    return true;
                }
            } else {
                // The descriptor is written back so a caller can check what type the remote object
                // is.
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
        }

        public static class ResultReceiverProxy implements ResultReceiverAidl {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public ResultReceiverProxy(IBinder remote2) {
                this.remote = remote2;
            }
        }
    }
}
