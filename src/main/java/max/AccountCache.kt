package max

/** Per-account values kept in memory; Mailbox.deactivate clears them at logout. */
class AccountCache {
    private val values = HashMap<String, Any?>()

    fun clear() {
        synchronized(values) { values.clear() }
    }
}
