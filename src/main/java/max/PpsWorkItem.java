package max;

import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
public abstract class PpsWorkItem extends WorkItem implements KoinComponent {
    /**
     * PpsDataStore is resolved once, on first use, under a synchronized lazy.
     */
    public final Lazy ppsConfigLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new PpsWorkItemPpsDataStoreProvider(this, null, null));

    public PpsWorkItem(WorkItemParameters parameters, String name, long interval) {
        super(parameters, name, interval, 0L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        Intrinsics.checkNotNullParameter(name, "name");
    }

    @Override
    public void handleVvmException(VvmException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // TryLaterException is ignored here. Any other error goes to the superclass handler.
        if (!(e instanceof TryLaterException)) {
            super.handleVvmException(e);
            throw null;
        }
    }

    @Override
    public long doWork() {
        // The base item does no work and returns 0.
        return 0L;
    }
}
