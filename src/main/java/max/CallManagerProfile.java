package max;

/**
 * The call manager profiles the user can pick. A status row broadcasts the constant's name as
 * "CallManagerProfileName".
 */
public enum CallManagerProfile {
    /** Available. */
    DEFAULT,
    /** Do not disturb. */
    DND,
    RING_ACCOUNT,
    RING_TOGETHER,
    RING_ORDER,
    RING_FORWARD
}
