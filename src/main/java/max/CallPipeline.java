/*
 * Holds an executor, an event store, a call-list updater and an event sink in final fields set
 * once by the constructor, with no behaviour of its own.
 */
package max;

import java.util.concurrent.Executor;

public class CallPipeline {
    public final Executor executor;
    public final EventStore callStore;
    public final CallListUpdater mediaSource;
    public final EventSink eventSink;

    public CallPipeline(Executor executor, EventStore callStore, CallListUpdater mediaSource, EventSink eventSink) {
        this.executor = executor;
        this.callStore = callStore;
        this.mediaSource = mediaSource;
        this.eventSink = eventSink;
    }
}
