package max

/**
 * A work item that fetches a fixed list of service indications from the server.
 */
class RetryItem(
    parameters: WorkItemParameters,
    name: String,
    flags: Long,
    private val items: List<BaseSubscriber>
) : WorkItem(parameters, name, flags, 0L) {

    override fun doWork(): Long {
        syncThread.store.sendServiceIndications(items)
        return 0L
    }
}
