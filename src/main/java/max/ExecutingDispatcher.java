/*
 * Hands each event, with its options and callback, to the executor. handle therefore returns
 * before the event is processed, and the calling thread never runs the work.
 */
package max;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Dispatches events by running them on the given executor.
 */
public class ExecutingDispatcher implements CallEventHandler {

    /**
     * Logs under the Configuration2 class name, not this class's name.
     */
    public static final Logger logger = Logger.getLogger(Configuration2.class.getName());

    public final Executor executor;
    public final CallListUpdater store;
    public final EventStore cache;
    public final NameResolver listener;
    public final Clock clock;

    public ExecutingDispatcher(
            Executor executor,
            NameResolver listener,
            CallListUpdater store,
            EventStore cache,
            Clock clock) {
        this.executor = executor;
        this.listener = listener;
        this.store = store;
        this.cache = cache;
        this.clock = clock;
    }

    @Override
    public void handle(Event event, Options options, Callback callback) {
        // DispatchEventRunnable receives this dispatcher, so the work it runs can reach the store,
        // cache, listener and clock held here.
        executor.execute(new DispatchEventRunnable(this, event, callback, options));
    }

}
