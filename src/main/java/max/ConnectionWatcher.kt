package max

import android.os.Handler

/**
 * Watches the logged-in connection while it is meant to be up: every minute it checks that the
 * socket is still connected and, if not, reports a connection error so a reconnect is scheduled.
 */
class ConnectionWatcher(val handler: Handler, val sessionManager: ImSessionManager) : Runnable {
    var connection: XmppConnection? = null

    fun start(connection: XmppConnection?) {
        handler.removeCallbacks(this)
        this.connection = connection
        if (connection != null) {
            handler.postDelayed(this, CHECK_INTERVAL_MS)
        }
    }

    fun stop() {
        handler.removeCallbacks(this)
        connection = null
    }

    override fun run() {
        val current = connection ?: return
        if (current.isConnected) {
            handler.postDelayed(this, CHECK_INTERVAL_MS)
        } else {
            LOG.warn("Watched connection is no longer connected")
            connection = null
            sessionManager.onConnectionError(false)
        }
    }

    companion object {
        val LOG = TaggedLogger(ConnectionWatcher::class.java)
        const val CHECK_INTERVAL_MS = 60000L
    }
}
