package max

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread

/**
 * Brings the chat session's XMPP connection up on its own thread. ImSessionManager implements
 * [Callbacks] and gets a new instance for itself from Koin.
 */
class ChatLoginManager(val callbacks: Callbacks) {

    interface Callbacks {
        /** Makes the connection and logs in; returns the outcome. */
        fun getResultCode(): ResultCode
        fun getConnection(): XmppConnection?
        fun getConnectionLock(): Any
        fun onConnectionError(reportAtNumErrors: Boolean)
        fun onBadCredentials()
        /** Logs an event of the connection. */
        fun onMessageReceived(s: String, conn: XmppConnection?)
        fun useTcpAck(): Boolean
        fun refreshPresence()
        fun setImmediateReconnect(enabled: Boolean)
        fun setGroupChatConnection(connection: XmppConnection)
        fun setRosterConnection(connection: XmppConnection)
        fun enableCarbons(connection: XmppConnection)
    }

    @get:JvmName("handlerLazy") private val handler: Handler by lazy {
        val thread = HandlerThread("LoginManager")
        thread.start()
        Handler(thread.looper)
    }

    fun getHandler(): Handler = handler

    private fun isLoggedIn(): Boolean {
        synchronized(callbacks.getConnectionLock()) {
            val connection = callbacks.getConnection()
            return connection != null && connection.isConnected && connection.isAuthenticated
        }
    }

    /**
     * Reports SUCCESS at once while the connection is up and logged in. Otherwise the login runs
     * on the login thread: bad credentials go to onBadCredentials, other failures to
     * onConnectionError(markAsErrors). Without login details the result is ERROR_BAD_CREDENTIALS.
     */
    fun ensureLoggedIn(loginBundle: Bundle?, markAsErrors: Boolean, resultListener: ImSessionManager.ResultListener?) {
        if (isLoggedIn()) {
            resultListener?.onResult(ResultCode.SUCCESS)
            return
        }
        handler.post {
            val result = when {
                isLoggedIn() -> ResultCode.SUCCESS
                loginBundle == null -> ResultCode.ERROR_BAD_CREDENTIALS
                else -> {
                    val code = callbacks.getResultCode()
                    if (code == ResultCode.ERROR_BAD_CREDENTIALS) {
                        callbacks.onBadCredentials()
                    } else if (!code.isSuccess()) {
                        callbacks.onConnectionError(markAsErrors)
                    }
                    code
                }
            }
            resultListener?.onResult(result)
        }
    }

    /** Opens a connection with this configuration; login is left to the caller. */
    fun createConnection(config: ConnectionConfig): XmppConnection {
        val connection = XmppConnection(config)
        connection.connect()
        callbacks.onMessageReceived("Connected", connection)
        return connection
    }
}
