package max

/**
 * The call statuses of the signed-in mailbox, as its WorkRequestManager last received them; asking
 * for them wakes the call-state polling, whose answers arrive as CALL_STATUS broadcasts.
 */
class MailboxCallStatusService(private val mailboxes: MailboxManager) : CallStatusService {
    override fun getCallStatuses(): Array<CallStatus>? {
        val manager = mailboxes.getWorkManager()
        manager.updateCallState(65536L)
        return manager.currentCallStatuses
    }

    /** Polling runs only when woken, so there is nothing to stop. */
    override fun stopUpdates() {}
}
