package max

import org.koin.core.context.GlobalContext

/**
 * Posted by CallSession on its handler whenever the caller's contact details change, so the
 * change reaches the call state observers on that thread.
 */
class ContactInfoUpdatedTask(private val session: CallSession, private val showAlert: Boolean) : Runnable {
    override fun run() {
        GlobalContext.get().get<AppContext>().getCallStateMonitor().onContactInfoUpdated(session.callId, showAlert)
    }
}
