package max

import java.util.Observable

/**
 * Follows the state of all SIP calls for the app: how many are connected, and when a call's hold
 * state or caller details change. Observers get the event on every change.
 */
class CallStateMonitor : Observable() {
    enum class Event { CONNECTED, DISCONNECTED, HOLD_CHANGED, CONTACT_INFO_UPDATED }

    /** Calls that have connected and not yet ended. */
    @get:Synchronized
    var connectedCalls = 0
        private set

    fun onCallConnected() {
        synchronized(this) { connectedCalls++ }
        publish(Event.CONNECTED)
    }

    fun onCallDisconnected() {
        synchronized(this) { if (connectedCalls > 0) connectedCalls-- }
        publish(Event.DISCONNECTED)
    }

    fun onHoldChanged() {
        publish(Event.HOLD_CHANGED)
    }

    /** The caller details of call [callId] changed; showAlert asks for an alert to the user. */
    fun onContactInfoUpdated(callId: Int, showAlert: Boolean) {
        LOG.infoAll("Contact info updated for call ", callId, " showAlert=", showAlert)
        publish(Event.CONTACT_INFO_UPDATED)
    }

    private fun publish(event: Event) {
        LOG.infoAll("Call state event ", event, ", connected calls ", connectedCalls)
        setChanged()
        notifyObservers(event)
    }

    companion object {
        private val LOG = TaggedLogger(CallStateMonitor::class.java)
    }
}
