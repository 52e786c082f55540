package max

import android.content.Intent

/**
 * The engine's SIP manager (AppContext.getSipManager()/ensureSipManager()): takes the call and
 * registration intents that SipIntentService routes to it and reports call quality events.
 * SipRegistrationManager (PJSIP) implements it.
 */
interface QualityNotifier : SipService {
    val isVoipCapable: Boolean

    fun isCallInProgress(): Boolean

    fun onResolveCalls(intent: Intent)

    fun handleUnregister(userInitiated: Boolean)

    fun handleTransportFailure()

    fun handleAccountRemoved(intent: Intent)

    fun handleConnectivityChange()

    fun hangUpAllCalls()

    fun cancelPersistentCallEvent(callId: Int, callEvent: CallEvent)

    fun updateMediaState(intent: Intent)

    fun enterCall()

    /** Null until the manager has one. */
    fun getAudioRouter(): AudioRouteManager?

    fun handleCallAccept(intent: Intent)

    fun handleUserPresent()

    fun mergeCalls(intent: Intent)

    fun handleIncomingCall(intent: Intent)

    fun storeLocalAddress(intent: Intent)

    fun handleCallHold(intent: Intent)

    fun handleMute(intent: Intent)

    fun makeCall2(intent: Intent)

    fun returnToCall(intent: Intent)

    fun handleDropOthers(intent: Intent)

    fun exitCall()

    fun backgroundCall(intent: Intent)

    fun handleCallState(intent: Intent)

    fun attendedTransfer(intent: Intent)

    fun markAudioPresence(id: Int, hadAudio: Boolean)

    override fun addListener(listener: RegistrationListener)

    override fun removeListener(listener: RegistrationListener)

    fun handleMediaButton(intent: Intent)

    fun dispatchCallEvent(callId: Int, event: CallEvent)

    fun handleRegState(intent: Intent)

    fun handleCallEnd(intent: Intent)

    fun wasDestroyedOnCreate(): Boolean

    fun handleHangup(intent: Intent)

    fun handleAnswerCall(intent: Intent)

    fun applyConfigUpdate()

    fun onDestroy()

    fun isBindingActive(): Boolean

    fun handleRegisterRequest()

    fun handleForegroundCall(intent: Intent)

    /** Implemented by PPSConfigManager. */
    fun handleLoginIntent(intent: Intent)

    /** Implemented by PPSConfigManager. */
    fun requestPPSConfig()

    /** The call tracker; null until the manager has one. */
    fun getCallManager(): VoipCallTracker?
}
