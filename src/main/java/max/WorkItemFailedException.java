package max;

/**
 * A work item failed after it has reported the failure; the sync thread tries again later.
 */
public class WorkItemFailedException extends TryLaterException {
    public WorkItemFailedException() {
        super();
    }
}
