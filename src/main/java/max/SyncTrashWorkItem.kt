package max

/**
 * Fetches the deleted messages and reports the trash sync as done.
 */
class SyncTrashWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "SyncTrashWorkItem", 256L, 0L) {

    override fun doWork(): Long {
        syncThread.store.sendServiceIndications(syncThread.deletedMessageItems)
        syncThread.syncComplete(0)
        return 0L
    }
}
