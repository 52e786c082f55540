/*
 * Decides whether the meeting interface connection passes SSL pinning. It runs
 * MeetingSslPinningCheck on the IO dispatcher with the branded meeting interface URL in a
 * ValueHolder, then reports the Boolean outcome through ConnectionSecurityCallback. Callers
 * already in a coroutine use checkIfConnectionSecure directly. Others use launchSslCheck, which
 * runs it in a main-dispatcher scope.
 */
package max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MeetingInterfaceSslPinningChecker(
    @JvmField val httpClient: OkHttpRequestCall,
    private val brandingUtils: BrandingUtils
){

    private val scope = CoroutineScope(Dispatchers.Main)

    suspend fun checkIfConnectionSecure(connectionSecurityCallback: ConnectionSecurityCallback) {
        // The callback runs after withContext returns, so it runs on the caller's dispatcher, not
        // on IO.
        if (withContext(Dispatchers.IO, MeetingSslPinningCheck(this@MeetingInterfaceSslPinningChecker, ValueHolder<String?>().also {it.value = brandingUtils.getMeetingInterfaceUrl()}, null) as suspend CoroutineScope.() -> Boolean)) {
            connectionSecurityCallback.onConnectionSecure()
        } else {
            connectionSecurityCallback.onConnectionInsecure()
        }
    }

    /** Starts [checkIfConnectionSecure] in this checker's scope, for callers outside a coroutine. */
    fun launchSslCheck(connectionSecurityCallback: ConnectionSecurityCallback): Job =
        scope.launch { checkIfConnectionSecure(connectionSecurityCallback) }

    companion object {
        @JvmField
        val LOG = TaggedLogger(MeetingInterfaceSslPinningChecker::class.java)
    }
    interface ConnectionSecurityCallback{
        fun onConnectionInsecure()
        fun onConnectionSecure()
    }
}
