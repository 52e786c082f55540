package max;

/**
 * This extends Error rather than Exception, so catch blocks for Exception do not catch it.
 */
public final class InvalidArgumentError extends Error {
    public InvalidArgumentError(String message) {
        super(message);
        Intrinsics.e(message, "message");
    }
}
