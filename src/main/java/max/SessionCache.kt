package max

/** Per-session values kept in memory; Mailbox.deactivate clears them at logout. */
class SessionCache {
    private val values = HashMap<String, Any?>()

    fun clear() {
        synchronized(values) { values.clear() }
    }
}
