/*
 * Abstract base whose subclasses execute against an ApiManager connection and then report
 * completion, a failure Status or a runtime exception. The static helper turns a RemoteException
 * into a failure Status.
 */
package max;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.google.android.gms.common.api.Status;

public abstract class ResultCallback2 {
    public ResultCallback2(int i) {
    }

    public static Status fromRemoteException(RemoteException remoteException) {
        StringBuilder sb = new StringBuilder();
        // Example: a TransactionTooLargeException with the message "data" gives a Status with code
        // 8 and the message "TransactionTooLargeException: data". Other RemoteExceptions keep just
        // their message.
        if (remoteException instanceof TransactionTooLargeException) {
            sb.append("TransactionTooLargeException: ");
        }
        sb.append(remoteException.getLocalizedMessage());
        return new Status(8, sb.toString());
    }

    public abstract void complete(PendingResultTracker tracker, boolean flag);

    public abstract void execute(ApiManager.Connection<?> connection) throws DeadObjectException;

    public abstract void fail(Status status);

    public abstract void failWithException(RuntimeException runtimeException);
}
