/*
 * Work item that pushes the sync thread's quota info items to that thread's store as service
 * indications, and always returns 0 from doWork.
 */
package max;

public final class GetQuotaWorkItem extends WorkItem {
    @Override
    public long doWork() throws SessionExpiredException {
        final MailboxSyncThread syncThread = this.syncThread;
        syncThread.store.sendServiceIndications(syncThread.getQuotaInfoItems());
        return 0L;
    }
    
    public GetQuotaWorkItem(final WorkItemParameters workItemParams) {
        super(workItemParams, "GetQuotaWorkItem", 2097152L, 0L);
    }
}
