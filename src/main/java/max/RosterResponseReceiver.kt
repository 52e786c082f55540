package max

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/**
 * Receives the outcome of SEND_ROSTER_RESPONSE (a ResultCode ordinal) on the adapter's handler and
 * logs it, as LoginResultReceiver does for login.
 */
class RosterResponseReceiver(
    val adapter: IMAdapter,
    val response: Boolean,
    val conversationId: String,
    val remoteJid: String,
    handler: Handler
) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val code = ResultCode.values().getOrNull(resultCode)
        if (code == ResultCode.SUCCESS) {
            LOG.info("Roster response (accept:$response) sent for $conversationId")
        } else {
            LOG.warn("Roster response (accept:$response) for $conversationId failed: $code")
        }
    }

    companion object {
        private val LOG = TaggedLogger(RosterResponseReceiver::class.java)
    }
}
