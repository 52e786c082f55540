package max

/**
 * Fetches the inbox (with the transcription settings and quota that go with it) and reports the
 * mailbox sync as done. Run by work flag 2, which a resync asks for.
 */
class SyncInboxWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "SyncInboxWorkItem", 2L, 0L) {

    override fun doWork(): Long {
        syncThread.store.sendServiceIndications(syncThread.syncItems)
        syncThread.syncComplete(1)
        return 0L
    }
}
