package max;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Run when the call transfer request sent by a RowTransferTask fails: logs it and, when the
 * server gave a reason, shows it in a toast (on the main thread).
 */
public final class RowTransferFailureHandler extends Lambda implements Function1 {
    public static final TaggedLogger LOG = new TaggedLogger(RowTransferFailureHandler.class);
    public final RowTransferTask task;

    public RowTransferFailureHandler(RowTransferTask task) {
        super(1);
        this.task = task;
    }

    @Override
    public Object invoke(Object reason) {
        LOG.warnAll("Call transfer request failed: ", reason);
        if (reason != null) {
            final String message = reason.toString();
            new Handler(Looper.getMainLooper()).post(() -> task.owner.actionTracker.showToast(message));
        }
        return Unit.INSTANCE;
    }
}
