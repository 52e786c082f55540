package max

import android.os.ResultReceiver

/**
 * Starts call jumps: moves the account's call with the given ID to the number, for example to this
 * phone's own number when a call is pulled here, or the call on screen to the mobile number. The
 * result reaches the receiver as the JumpResult ordinal.
 */
class CallJumper {
    fun startJump(client: CallJumpClient, number: String, callId: String, callback: ResultReceiver) {
        val started = client.workManager.startCallJump(CallJumpData(number, callId), object : CallJumpCallback {
            override fun onSuccess() = callback.send(JumpResult.SUCCESS.ordinal, null)

            override fun onFailure(result: JumpResult) = callback.send(result.ordinal, null)
        })
        if (started == JumpResult.EXISTING.ordinal) {
            LOG.info("Call jump already in progress")
        }
    }

    companion object {
        val instance = CallJumper()
        private val LOG = TaggedLogger(CallJumper::class.java)
    }
}
