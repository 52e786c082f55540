package max;

/**
 * The state of a call in a CallStatus. It travels in parcels as its ordinal (see CallStatus).
 * Callers name only CONNECTED (NotificationController picks the single connected call).
 */
public enum CallState {
    CONNECTED
}
