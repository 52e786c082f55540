package max;

public interface EventHandler {
    /**
     * Handles a single Message2.
     */
    void handle(Message2 message);
}
