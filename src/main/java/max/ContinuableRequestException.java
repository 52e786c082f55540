package max;

/**
 * A request failed, but the sync loop may go on; flags are the work to retry.
 */
public class ContinuableRequestException extends VvmException {
    public final long flags;

    public ContinuableRequestException(long flags) {
        super();
        this.flags = flags;
    }
}
