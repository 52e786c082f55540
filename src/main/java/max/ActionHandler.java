package max;

/**
 * Receives lifecycle events from an owner together with a flag and payload.
 */
public interface ActionHandler {
    void onEvent(LifecycleOwner owner, Lifecycle.Event event, boolean flag, EventPayload payload);
}
