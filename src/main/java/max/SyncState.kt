package max

/**
 * When a MailboxSyncThread may next carry out work. A failure makes the thread wait before it
 * tries again, each failure in a row doubling the wait; a success clears the wait and the error.
 */
class SyncState {
    private var failures = 0
    private var retryAtMs = 0L
    private var errorMessage: String? = null
    private var active = true

    /** Milliseconds until work may start, or 0 when it may start now. */
    @Synchronized
    fun timeUntilNextWork(): Long {
        val remaining = retryAtMs - System.currentTimeMillis()
        return if (remaining > 0) remaining else 0L
    }

    /** Called after the thread has slept; the wait it slept for is over. */
    @Synchronized
    fun resetWait() {
        retryAtMs = 0L
    }

    @Synchronized
    fun hasPendingError(): Boolean = errorMessage != null

    @Synchronized
    fun pendingErrorMessage(): String? = errorMessage

    @Synchronized
    fun onSuccess() {
        failures = 0
        retryAtMs = 0L
        errorMessage = null
        active = true
    }

    @Synchronized
    fun onFailure(message: String) {
        errorMessage = message
        failures++
        // 30 s, 60 s, 120 s ... at most 30 minutes.
        val delay = (MIN_RETRY_MS shl minOf(failures - 1, 6)).coerceAtMost(MAX_RETRY_MS)
        retryAtMs = System.currentTimeMillis() + delay
    }

    /** A failure that may be retried at once, without the usual wait. */
    @Synchronized
    fun onRetryNow(message: String) {
        errorMessage = message
        retryAtMs = 0L
    }

    @Synchronized
    fun setActive(active: Boolean) {
        this.active = active
    }

    @Synchronized
    fun isActive(): Boolean = active

    companion object {
        private const val MIN_RETRY_MS = 30_000L
        private const val MAX_RETRY_MS = 30 * 60_000L
    }
}
