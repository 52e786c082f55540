package max;

/**
 * Checked exception that keeps an IllegalAccessException as its cause.
 */
public final class AccessWrapperException extends Exception {
    public AccessWrapperException(IllegalAccessException illegalAccessException) {
        super(illegalAccessException);
        Intrinsics.e(illegalAccessException, "cause");
    }
}
