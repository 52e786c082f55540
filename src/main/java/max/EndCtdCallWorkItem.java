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
        synchronized (OverlayController.overlayBarTouchBlocker) {
            CtdState ctdState = OverlayController.overlayBarTouchBlocker;
            callId = ctdState.callId;
            xCid = ctdState.xCid;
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
                this.userComponent.ctdApi.endCall(callId, xCid);
            } catch (IOException e) {
                this.userComponent.logger.warn("IOException ending CTD call");
                // Either failure resets the shared state and broadcasts a status. Each exception
                // type sends its own status value.
                synchronized (OverlayController.overlayBarTouchBlocker) {
                    OverlayController.overlayBarTouchBlocker.reset();
                }
                Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED");
                intent.putExtra("ctdstatus", 12);
                ((BroadcastSender) broadcastManager.getValue()).sendBroadcast(intent);
            } catch (JSONException e) {
                this.userComponent.logger.warn("JSONException ending CTD call");
                synchronized (OverlayController.overlayBarTouchBlocker) {
                    OverlayController.overlayBarTouchBlocker.reset();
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
