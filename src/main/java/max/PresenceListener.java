package max;

/**
 * Told when the presence of roster contacts has changed. Implementers that show no presence keep
 * the empty default.
 */
public interface PresenceListener {
    default void onPresenceUpdated() {
    }
}
