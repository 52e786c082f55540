package max;

/**
 * What every work item of one mailbox sync thread is built with: the engine context, the thread
 * that runs it and the mailbox it works for.
 */
public final class WorkItemParameters {
    public final AppContext context;
    public final MailboxSyncThread syncThread;
    /** The mailbox number. */
    public final String accountId;
    public final Mailbox account;

    public WorkItemParameters(AppContext context, MailboxSyncThread syncThread, String accountId) {
        this.context = context;
        this.syncThread = syncThread;
        this.accountId = accountId;
        this.account = syncThread.mailbox;
    }
}
