package max;

/**
 * Checked exception, so callers must catch or declare it. The cause overload takes an Exception,
 * not any Throwable.
 */
public class ApiException extends Exception {

    /**
     * Constructs a new {@code ApiException} with the specified detail
     * message.
     * @param message
     *            the detail message.
     */
    public ApiException(String message) {
        super(message);
    }

    /**
     * Constructs a new {@code ApiException} with the specified detail
     * message and cause.
     *
     * @param message
     *            the detail message.
     * @param cause
     *            the exception that caused this exception.
     */
    public ApiException(String message, Exception cause) {
        super(message, cause);
    }

}
