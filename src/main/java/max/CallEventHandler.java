package max;

/**
 * Handles a {@link CallEvent}.
 */
public interface CallEventHandler {
    /**
     * @param event the event to handle.
     * @param stack the call stack.
     * @param cb    the callback.
     */
    void handle(final CallEvent event,
                final CallStack stack,
                final StateCallback cb);
}
