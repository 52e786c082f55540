package max;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Run when the call transfer request sent by a RowTransferTask succeeds: logs it. */
public final class RowTransferSuccessHandler extends Lambda implements Function0 {
    public static final TaggedLogger LOG = new TaggedLogger(RowTransferSuccessHandler.class);
    public final RowTransferTask task;

    public RowTransferSuccessHandler(RowTransferTask task) {
        super(0);
        this.task = task;
    }

    @Override
    public Object invoke() {
        LOG.info("Call transfer request succeeded");
        return Unit.INSTANCE;
    }
}
