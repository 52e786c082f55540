package max

/**
 * Downloads the bodies of the messages that have none yet (download thread work flag 2^2, which
 * a priority message asks for).
 */
class GetBodiesWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "GetBodiesWorkItem", 4L, 0L) {

    private val context = parameters.context

    override fun doWork(): Long {
        val messages = context.getMailboxCacheManager().messagesRepository
        messages.database.query("messages", null, "(body_downloaded=?)AND(deleted=?)",
            arrayOf("0", "0"), null, null, "date DESC").use { cursor ->
            while (cursor.moveToNext()) {
                syncThread.store.downloadMessageBody(cursor)
            }
        }
        return 0L
    }
}
