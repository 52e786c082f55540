package max;

/**
 * Base of the checked failures a mailbox work item or sync step can raise.
 */
public class VvmException extends Exception {
    public VvmException() {
        super();
    }

    public VvmException(String message) {
        super(message);
    }
}
