package max

import android.content.Intent

/**
 * Keeps the missed-call notice for the call log: CallSession reports each missed call, the call
 * list clears the count when it is shown, and logout clears everything.
 */
class CallLogService : MailboxNotificationManager() {
    /** Missed calls since the count was last cleared. */
    @get:Synchronized
    var missedCallCount = 0
        private set

    /**
     * Announces a missed call. A repeat (update true) for the same call refreshes the notice with
     * better caller details without counting the call again.
     */
    @Synchronized
    fun notifyMissedCall(localUri: String?, sipCallId: String?, displayName: String, startTime: Long, update: Boolean) {
        if (!update) {
            missedCallCount++
        }
        LOG.infoAll("Missed call ", sipCallId, " from ", displayName, " at ", startTime,
                " update=", update, " count=", missedCallCount)
        setMailbox(MailboxEntry(localUri))
        sendMissedCallsChanged()
    }

    /** Clears the missed-call count and the notice, for example when the call list is shown. */
    @Synchronized
    fun clearMissedCalls() {
        missedCallCount = 0
        clearActiveMailbox()
        sendMissedCallsChanged()
    }

    /** The user cleared the missed-call notification. */
    fun clearCallLog() {
        clearMissedCalls()
    }

    /** Forgets all state without broadcasting, for logout. */
    @Synchronized
    fun clear() {
        missedCallCount = 0
        clearMailboxes()
    }

    /** Tells the call list to reload. */
    fun refresh() {
        notificationService.sendBroadcast(Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_LIST_CHANGED"))
    }

    private fun sendMissedCallsChanged() {
        notificationService.sendBroadcast(Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NumMissedCallsChanged"))
    }

    companion object {
        private val LOG = TaggedLogger(CallLogService::class.java)
    }
}
