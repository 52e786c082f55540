package max

import android.content.Context
import android.content.Intent
import org.koin.java.KoinJavaComponent

/**
 * Base of the incoming call answer screens. While resumed it listens for the no-calls-in-progress
 * broadcast; a call that ends before the user answers or declines it cancels the screen.
 */
abstract class BaseIncomingCallActivity : BaseLockScreenActivity() {

    /** Set once the user has answered or declined the call. */
    var callHandled = false

    /** The running engine's call manager, whose incoming call this screen answers. */
    private val callManager: VoipCallTracker = KoinJavaComponent.get(AppContext::class.java).callTracker as VoipCallTracker
    private var receiverRegistered = false

    private val noCallsReceiver = object : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.NoCallsInProgress") {
        override fun onReceive(context: Context, intent: Intent) {
            if (action == intent.action && !callHandled) {
                onCancelled()
            }
        }
    }

    /** The call this screen offers; null once it has gone. */
    val incomingCall: CallSession?
        get() = callManager.getCall(callId)

    /** Stops listening for the end of the call when unregisterReceiver is set. */
    fun cleanUp(unregisterReceiver: Boolean) {
        if (unregisterReceiver && receiverRegistered) {
            noCallsReceiver.unregister()
            receiverRegistered = false
        }
    }

    /** Cancels the screen if the call ended while it was paused, else listens for its end. */
    fun handleResume() {
        val call = incomingCall
        if (!callHandled && (call == null || !call.isIncomingSetup)) {
            onCancelled()
        } else if (!receiverRegistered) {
            noCallsReceiver.register()
            receiverRegistered = true
        }
    }

    /** The call went away without being answered or declined here. */
    open fun onCancelled() {
        if (!isFinishing) {
            finish()
        }
    }
}
