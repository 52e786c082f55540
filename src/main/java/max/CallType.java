package max;

/**
 * The type of a call in a CallStatus. It travels in parcels as its ordinal (see CallStatus). The
 * account's calls come from the provider's events for calls it placed (CometWorkItem).
 */
public enum CallType {
    OUTGOING
}
