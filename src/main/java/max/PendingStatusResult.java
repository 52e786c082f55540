/*
 * Abstract type bound to a Play services Result, with a nested callback that receives a Status.
 */
package max;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class PendingStatusResult<R extends Result> {
    /**
     * Receives a {@link Status}.
     */
    public interface StatusCallback {
        void onResult(Status status);
    }
}
