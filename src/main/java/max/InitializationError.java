package max;

/**
 * Extends Error, not Exception, so catch (Exception) blocks do not intercept it.
 */
public final class InitializationError extends Error {
    /**
     * Creates the initialization error with the given message and cause.
     *
     * @param message The exception message
     * @param cause The initialization cause
     */
    public InitializationError(String message, Throwable cause) {
        super(message, cause);
    }
}
