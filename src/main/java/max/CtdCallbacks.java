package max;

/**
 * What the click-to-dial call service asks of the engine: start a call, and cancel or end it.
 */
public interface CtdCallbacks {
    void onCtdCancelled();

    void onCtdEnded();

    /** Queues a CTD call from sourceNumber to targetNumber; returns the shared call data, or null. */
    CallProfileData createCallRecord(String sourceNumber, String targetNumber);
}
