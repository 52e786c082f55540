package max

/**
 * Fetches the deleted messages, merges them into folder 2 and reports the trash sync as done.
 */
class SyncTrashWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "SyncTrashWorkItem", 256L, 0L) {

    override fun doWork(): Long {
        syncThread.store.sendServiceIndications(syncThread.deletedMessageItems)
        mergeMessages(this, syncThread.getWorkItems().deletedMessages.messages, 2)
        syncThread.syncComplete(0)
        return 0L
    }
}
