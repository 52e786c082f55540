package max;

/**
 * Outcome of a call jump (single-step transfer). WorkRequestManager passes the ordinal on.
 */
public enum JumpResult {
    SUCCESS,
    NO_RESPONSE,
    EXISTING,
    FEATURE_ALREADY_SET,
    SERVICE_NOT_SUPPORTED,
    FAILED
}
