/*
 * Defines a binder interface with one call that returns an Account. Stub.asInterface gives back
 * the in-process implementation when the binder has one, and otherwise wraps the binder in a
 * Proxy. The Proxy writes the interface token, sends transaction code 2, rethrows any exception
 * reported in the reply, then reads the Account from the reply.
 */
package max;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccountAccessor extends IInterface {

  Account getAccount() throws RemoteException;

  abstract class Stub extends RemoteStub implements AccountAccessor {

    /**
     * Casts an IBinder to an AccountAccessor.
     *
     * @return null if the argument is null.
     */
    public static AccountAccessor asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }

      IInterface iInterface =
          binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
      // queryLocalInterface returns an object only for a binder in this process registered under
      // the same descriptor; any other result is wrapped in a Proxy.
      return iInterface instanceof AccountAccessor ? (AccountAccessor) iInterface : new Proxy(binder);
    }


    protected Stub() {
      super(null);
    }

    /** Calls an AccountAccessor in another process through its binder. */
    public static final class Proxy extends RemoteProxy implements AccountAccessor {
      public Proxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IAccountAccessor");
      }

      @Override
      public final Account getAccount() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        Parcel reply = Parcel.obtain();
        try {
          remote.transact(2, data, reply, 0);
          reply.readException();
        } catch (RuntimeException e) {
          reply.recycle();
          throw e;
        } finally {
          data.recycle();
        }
        // The request parcel is already freed here; the reply stays alive until the Account has
        // been read from it, then is recycled.
        Account account = ParcelReader.readTypedObject(reply, Account.CREATOR);
        reply.recycle();
        return account;
      }
    }
  }
}
