package max;

/**
 * Actions that automated monkey runs may only take when the preference "Banana-" + name() is set.
 */
public enum ContactPermission {
    CALLS,
    DELETE,
    LOGOUT,
    SPEAKERPHONE,
    TONES
}
