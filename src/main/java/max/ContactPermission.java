package max;

/**
 * Actions that a monkey test run may only take when the stored flag "Banana-" + name() is set.
 */
public enum ContactPermission {
    SPEAKERPHONE,
    CALLS,
    TONES,
    DELETE,
    LOGOUT
}
