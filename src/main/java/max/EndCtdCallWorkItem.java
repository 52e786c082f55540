package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Intent;

import java.io.IOException;

import org.json.JSONException;

/**
 * Work Item for ending an already-created CTD call.
 */
public final class EndCtdCallWorkItem extends WorkItem {

    public final Lazy<BroadcastSender> broadcastManager = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            new BroadcastManagerProvider(this, null, null));

    public EndCtdCallWorkItem(final WorkItemParameters workerParameters) {
        super(workerParameters, "EndCTDCallWorkItem", 65536L, 0L);
        Intrinsics.checkNotNullParameter(workerParameters, "parameters");
    }

    @Override
    public long doWork() throws SessionExpiredException {
        String callId;
        String xCid;
        // Both IDs are read under the shared state's lock so they come from one consistent state.
        // The network call runs outside the lock.
        // The CTD call's state: e is the call ID, c the source device the call is cleared on.
        CallProfileData ctdState = this.requestManager.getCallProfileValue();
        synchronized (ctdState) {
            callId = ctdState.e;
            xCid = ctdState.c;
            // A null xCid throws here, before any call is made.
            Intrinsics.checkNotNull(xCid);
        }
        // With no call ID there is nothing to end.
        if (callId != null) {
            try {
                // Lets the checked exceptions below be caught.
                if (false) {
                    throw (IOException) null;
                }
                if (false) {
                    throw (JSONException) null;
                }
                this.syncThread.store.endCall(callId, xCid);
            } catch (IOException e) {
                this.log.warn("IOException ending CTD call");
                // Either failure resets the shared state and broadcasts a status. Each exception
                // type sends its own status value.
                synchronized (ctdState) {
                    ctdState.reset();
                }
                Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED");
                intent.putExtra("ctdstatus", 12);
                ((BroadcastSender) broadcastManager.getValue()).sendBroadcast(intent);
            } catch (JSONException e) {
                this.log.warn("JSONException ending CTD call");
                synchronized (ctdState) {
                    ctdState.reset();
                }
                Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED");
                intent.putExtra("ctdstatus", 11);
                ((BroadcastSender) broadcastManager.getValue()).sendBroadcast(intent);
            }
        }

        // Returns 0 whether or not the call was ended.
        return 0;
    }
}
