package com.cysadex.im

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import max.ImSessionManager
import max.ReceiverHandle
import max.TaggedLogger

/**
 * Receives the shutdown intent. If an IMSessionManager was registered,
 * the logout function is invoked in the manager.
 */
class IMShutdownHandler : ReceiverHandle() {

    /**
     * Only the system shutdown broadcast reaches onReceive.
     */
    override fun getIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SHUTDOWN)
        return filter
    }

    override fun onReceive(context: Context, intent: Intent?) {
        LOG.info("Broadcast received - device shutting down")
        // With no manager registered, the broadcast is only logged.
        shutdownTarget?.logout(false, false)
    }

    companion object {
        /**
         * The session manager targeted for logout on shutdown.
         */
        @JvmField
        var shutdownTarget: ImSessionManager? = null
        private val LOG = TaggedLogger(IMShutdownHandler::class.java)
    }
}
