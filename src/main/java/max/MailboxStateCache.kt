package max

/** Mailbox state values kept in memory; Mailbox.deactivate clears them at logout. */
class MailboxStateCache {
    private val values = HashMap<String, Any?>()

    fun clear() {
        synchronized(values) { values.clear() }
    }
}
