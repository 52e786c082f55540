/*
 * Critical section, run under a synchronization guard, that hands one event and its transport
 * context to the dispatcher's event store and then schedules work for that context.
 */
package max;

public final class SaveTask implements SynchronizationGuard.CriticalSection {

    public final ExecutingDispatcher dispatcher;

    public final TransportContext transportContext;

    public final EventInternal event;

    public SaveTask(ExecutingDispatcher executingDispatcher, TransportContext transportContext2, EventInternal eventInternal) {
        this.dispatcher = executingDispatcher;
        this.transportContext = transportContext2;
        this.event = eventInternal;
    }

    @Override
    public Object execute() {
        ExecutingDispatcher dispatcher = this.dispatcher;
        TransportContext context = this.transportContext;
        EventInternal event = this.event;
        // Store the event, then schedule work for its transport.
        dispatcher.eventStore.W(context, event);
        // Scheduling follows the W call, so the event has already been passed to the store when
        // work is scheduled; the section returns null because it has no result.
        dispatcher.workScheduler.schedule(context, 1);
        return null;
    }
}
