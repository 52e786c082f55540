package max;

import java.util.Collections;
import java.util.List;

/**
 * A work item that fetches a fixed list of service indications from the server (none unless
 * given), announcing itself through logStart first.
 */
public abstract class BaseWorkItem extends WorkItem {
    public final List<? extends BaseSubscriber> items;

    public BaseWorkItem(WorkItemParameters parameters, String name, long flags) {
        this(parameters, name, flags, Collections.<BaseSubscriber>emptyList());
    }

    public BaseWorkItem(WorkItemParameters parameters, String name, long flags, List<? extends BaseSubscriber> items) {
        super(parameters, name, flags, 0L);
        this.items = items;
    }

    public void logStart() {
        log.info("Start " + name);
    }

    @Override
    public long doWork() throws SessionExpiredException {
        logStart();
        if (!items.isEmpty()) {
            syncThread.store.sendServiceIndications(items);
        }
        return 0L;
    }
}
