package max;

/**
 * The type of a call in a CallStatus. It travels in parcels as its ordinal (see CallStatus). No
 * caller names a constant, so none is declared here.
 */
public enum CallType {
}
