/*
 * Logs a warning with the hashed JID when an add-to-roster request reports a non-success
 * ResultCode; success is ignored.
 */
package max

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class RosterResultReceiver(
    private val jid: String,
    handler: Handler?
) : ResultReceiver(handler) {

    /**
     * resultCode is used as an index into ResultCode.values(), so a value outside that range
     * throws ArrayIndexOutOfBoundsException.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

        // Just log the failure.
        val result = ResultCode.values()[resultCode]
        if (!result.isSuccess()) {
            RosterContactList.logger.warn(
                "Failed to add JID " +
                        PrivacyHasher.hashWithSalt(jid) +
                        " to roster " +
                        result
            )
        }
    }
}
