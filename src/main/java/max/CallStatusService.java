package max;

/**
 * Gives bound clients the status of the calls on the account and stops the updates when they
 * no longer listen.
 */
public interface CallStatusService {
    /** The current call statuses, or null when none are known. */
    CallStatus[] getCallStatuses() throws MailboxException;

    void stopUpdates();
}
