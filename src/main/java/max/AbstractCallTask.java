package max;

import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;

import org.json.JSONException;

/**
 * Base for tasks that send a call request once, with no repeat delay, and report the send result
 * to the request's listener.
 */
public abstract class AbstractCallTask extends WorkItem implements KoinComponent {
    public AbstractCallTask(WorkItemParameters parameters, String name, long delay) {
        super(parameters, name, delay, 0L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        Intrinsics.checkNotNullParameter(name, "name");
    }

    public abstract CorrelatedRequest getCallRequest() throws JSONException;

    /** Reads the request's reply; null leaves it to the default handler of update errors. */
    public ResponseCallback getReplyHandler() {
        return null;
    }

    @Override
    public long doWork() throws SessionExpiredException, JSONException {
        try {
            CommPortalConnection.postServiceIndicationBody(this.syncThread.store, getCallRequest().getPayloadJson(), getCallRequest().getRequestPath(), false, getReplyHandler(), 8);
        } catch (Exception e) {
            if ((e instanceof IOException) || (e instanceof VvmException)) {
                // The listener is read and called while holding the request's monitor, the same
                // lock used for onSuccess below.
                synchronized (getCallRequest()) {
                    SettingsCallbacks.SendCallback listener2 = getCallRequest().getListener();
                    if (listener2 != null) {
                        listener2.onFailure(e.toString());
                    }
                }
            }
            throw e;
        }
        synchronized (getCallRequest()) {
            SettingsCallbacks.SendCallback listener = getCallRequest().getListener();
            if (listener != null) {
                listener.onSuccess();
            }
        }
        return 0L;
    }

    @Override
    public void handleVvmException(VvmException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // TryLaterException (a failed reply, already reported to the listener) is swallowed here; every other task error goes to the superclass
        // handler.
        if (!(e instanceof TryLaterException)) {
            super.handleVvmException(e);
            throw null;
        }
    }
}
