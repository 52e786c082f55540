package max;

/**
 * Base of the checked failures a mailbox work item or sync step can raise.
 */
public class VvmException extends Exception {
    /** String resource telling the user what failed; 0 when there is no specific message. */
    public final int errorStringId;

    public VvmException() {
        super();
        this.errorStringId = 0;
    }

    protected VvmException(int errorStringId) {
        super();
        this.errorStringId = errorStringId;
    }

    public VvmException(String message) {
        super(message);
        this.errorStringId = 0;
    }
}
