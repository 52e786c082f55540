/*
 * Tracks pending results and task sources in weakly keyed, synchronized maps, so an entry drops
 * out once nothing else refers to its key. cancelPending copies both maps under their locks, then
 * fails entries outside the locks: all of them when forced, otherwise only those mapped to true.
 */
package max;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks pending results and pending client calls so that they can be failed with a status.
 */
public final class PendingResultTracker {
    public final Map<BasePendingResult<?>, Boolean> pendingResults =
            Collections.synchronizedMap(new WeakHashMap<BasePendingResult<?>, Boolean>());
    public final Map<TaskCompletionSource<?>, Boolean> pendingClientCalls =
            Collections.synchronizedMap(new WeakHashMap<TaskCompletionSource<?>, Boolean>());

    public final void cancelPending(boolean bForce, final Status status) {
        HashMap hashMap;

        HashMap hashMap2;
        // Copying while holding the map's lock avoids iterating a map that another thread is
        // changing. Failing the entries after the lock is released keeps their failure handling
        // from running under it.
        synchronized (this.pendingResults) {
            hashMap = new HashMap<>(pendingResults);
        }
        synchronized (this.pendingClientCalls) {
            hashMap2 = new HashMap<>(pendingClientCalls);
        }
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            // For example, with bForce false, an entry mapped to false is left pending.
            if (bForce || (Boolean) entry.getValue()) {
                ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) hashMap2.entrySet()) {
            if (bForce || (Boolean) entry.getValue()) {
                ((TaskCompletionSource<?>) entry.getKey()).setException(new ApiException(status));
            }
        }
    }
}
