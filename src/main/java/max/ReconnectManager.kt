package max

import android.os.Handler
import android.os.HandlerThread

/**
 * Runs a reconnect of the XMPP session when posted. ImSessionManager keeps the backoff state here
 * (error count, scheduled flag) and posts this runnable on getHandler(), off the main thread.
 */
class ReconnectManager(val session: ImSessionManager, val toaster: Toaster) : Runnable {
    var consecutiveErrors: Int = 0
    var reconnectScheduled: Boolean = false

    @get:JvmName("handlerLazy") private val handler: Handler by lazy {
        val thread = HandlerThread("ReconnectManager")
        thread.start()
        Handler(thread.looper)
    }

    fun getHandler(): Handler = handler

    override fun run() {
        synchronized(this) {
            reconnectScheduled = false
        }
        LOG.info("Reconnect after $consecutiveErrors consecutive errors")
        session.makeInitialConnection(true)
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(ReconnectManager::class.java)
    }
}
