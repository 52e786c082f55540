package max

import org.jivesoftware.smack.XMPPException

import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.telephony.PhoneStateListener
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.im.IMProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.MalformedURLException
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.Timer
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.TrustManager
import org.jivesoftware.smack.Chat
import org.jivesoftware.smack.ChatManagerListener
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.filter.PacketFilter
import org.jivesoftware.smack.filter.PacketIDFilter
import org.jivesoftware.smack.filter.PacketTypeFilter
import org.jivesoftware.smack.packet.DefaultPacketExtension
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Packet
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smackx.ChatState
import org.jivesoftware.smackx.ChatStateListener
import org.jivesoftware.smackx.MessageEventManager
import org.jivesoftware.smackx.ServiceDiscoveryManager
import org.jivesoftware.smackx.filetransfer.FileTransfer
import org.jivesoftware.smackx.filetransfer.FileTransferListener
import org.jivesoftware.smackx.filetransfer.FileTransferManager
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smack.Connection
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.Roster
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smackx.packet.MessageEvent
import org.jivesoftware.smackx.packet.VCard
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Implements the Smack connection, chat, chat-state and file-transfer listener interfaces plus the
 * callback interfaces of the stream-management, login and sender helpers, so those helpers all
 * call back into this one object; conversationRepository is used with !! during connect and login,
 * so it must be non-null by then.
 */
class ImSessionManager(val appContext: AppContext, var conversationRepository: ConversationRepository?) :
    ConnectionListener, ChatStateListener, ChatManagerListener, StreamManagement.AckListener,
    FileTransferListener, ChatLoginManager.Callbacks, MessageSender.Callbacks, PacketFilterFactory, ChatService, KoinComponent {

    /**
     * Conversation ids checked by receiveFile: when an incoming transfer's conversation is among
     * them, the listed conversations are marked acked instead of raising a notification. Null
     * means there are none.
     */
    var queuedRemoteJids: Array<String>? = null
    /**
     * True while a delayed queue pass is posted or running; guarded by queueLock so
     * scheduleQueueSend posts at most one pass at a time. It is cleared by the pass itself, by a
     * pass that finds no connection, and by logout.
     */
    var queuedSendPending: Boolean = false
    /**
     * The live connection, read and replaced under connectionLock; null before the first
     * successful connect and after a failed one.
     */
    var connectionRef: XmppConnection? = null
    /**
     * Stream-management helper bound to the current connection by makeInitialConnection;
     * trackPacket, isStreamManagementEnabled, connectionClosedOnError and the ack timeout
     * dereference it with !!, so a connection attempt must have created it first.
     */
    var connectionManager: StreamManagement? = null
    /**
     * Login data that makeInitialConnection requires, including its user_name entry, and that is
     * handed to ensureLoggedIn on every send and login callback.
     */
    var loginBundle: Bundle? = null
    /**
     * When set and the stream cannot be resumed, connectionClosedOnError reconnects at once
     * instead of using the back-off; that use clears it again.
     */
    @set:JvmName("setImmediateReconnectField") var immediateReconnect: Boolean = false
    var messageEventManager: MessageEventManager? = null
    var imPresenceManager: ImPresenceManager? = null
    var fileTransferService: FileTransferManager? = null
    var accountInterface: AccountInterface? = null
    /**
     * True when any SSL pin is configured for the IM domain, even if none could be converted;
     * while true, each keep-alive enable records pinning success.
     */
    var pinningActive: Boolean = false

    val metrics: AnalyticsTracker by inject()
    val mailbox: NotifyService by inject()
    val deviceIdentity: DeviceIdentity by inject()
    val fileSizeFormatter: FileSizeFormatter by inject()
    val chatSettings: ImHelper by inject()
    val broadcastManager: LocalBroadcastManager by inject()
    val networkRepository: NetworkRepository by inject()
    val rosterDirectory: OnlineBuddyDirectory by inject()
    val accountSettings: AccountSettings by inject()
    val pinningState: SslPinningViewModel by inject()
    @JvmField val nativeInterceptorLazy: Lazy<NativeCallInterceptor> = inject()
    /**
     * Main-looper handler: connect follow-up, queue passes, stream-resume handling and the ack
     * timeout all run on it, and logout clears every callback still posted to it.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    val notifier = ImNotifier(appContext)
    /**
     * Read once at construction; scheduleReconnect uses it with !!, so a missing username makes
     * that call throw.
     */
    val mailboxNumber: String? = get<PpsDataStore>().getUsername()
    /**
     * Guards queuedSendPending. When both locks are held, connectionLock is taken first and
     * queueLock inside it, as in the delayed pass of scheduleQueueSend.
     */
    val queueLock = Any()
    /**
     * Chat per remote JID. getChat replaces entries idle for more than five minutes, chatCreated
     * adds chats opened by the other side, and a new connection attempt or logout clears the map.
     */
    val chatSessions = HashMap<String, ChatSession>()
    val messageDeleter = MessageDeleter(appContext)
    val rosterManager: RosterManager by inject { parametersOf(this@ImSessionManager) }
    val conversationDeleter = ConversationDeleter(appContext)
    val keepAliveManager = KeepAliveManager(appContext)
    val toaster = Toaster(appContext)
    /**
     * Packet id to ack deadline in System.nanoTime units, filled only for packets sent while
     * stream management is enabled. The map doubles as its own lock, and each change is followed
     * by rescheduleAckTimeout so one timer follows the earliest deadline.
     */
    val pendingPacketTimes = HashMap<String, Long>()

    /**
     * Receives the account service binder; accountInterface stays null until the service connects
     * and returns to null when it disconnects, and logout unbinds only while it is set.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            accountInterface = (service as ServiceBinderInterface).getAccountInterface()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            accountInterface = null
        }
    }

    /**
     * Guards connectionRef and its replacement during connect, chat creation, presence sends,
     * queue passes and the logout disconnect.
     */
    @get:JvmName("connectionLockField") val connectionLock = Any()
    var stringMap = HashMap<String, String>()

    // Tears the connection down if any tracked packet has not been acked in time
    val ackTimeoutTask = Runnable {
        synchronized(pendingPacketTimes) {
            val now = System.nanoTime()
            var timedOut = false
            for ((packetId, time) in pendingPacketTimes) {
                // One overdue entry is enough to tear down; the loop only logs every overdue id
                // first. Entries stay in the map, and if the stream later resumes, onStreamResumed
                // moves all their deadlines 60 seconds ahead.
                if (time < now) {
                    LOG.warn("Packet: $packetId timed out")
                    timedOut = true
                }
            }
            if (timedOut) {
                LOG.warn("Packet ack timeout causing connection tear down")
                val streamManagement = connectionManager!!
                // A resumable stream is shut down and then reconnected so the session can resume;
                // a stream that cannot be resumed is only shut down.
                if (streamManagement.isStreamResumable()) {
                    streamManagement.connection.shutdown()
                    streamManagement.reconnect()
                } else {
                    streamManagement.connection.shutdown()
                }
            }
        }
    }

    /**
     * Property initializers and init blocks run in source order, so the logger is installed before
     * the helpers below are built, and the second init block runs only after messageHandler
     * exists.
     */
    init {
        XmppLogger.install()
    }

    val reconnectManager = ReconnectManager(this, toaster)
    val groupChatManager = GroupChatManager(appContext, this)
    val loginArgs: ChatLoginManager = get { parametersOf(this@ImSessionManager) }
    val messageSender = MessageSender(appContext, this)
    val connectionWatcher = ConnectionWatcher(handler, this)
    val messageHandler = MessageReceiver(appContext, conversationRepository, this, connectionWatcher, groupChatManager, handler)

    /**
     * No transfer can still be running when this object is built, so attachments left at
     * file_status 0 or 1 (the values used for a new offer and for copying) are set to 4, the value
     * used for failed transfers; unacked outgoing messages are likewise put back into the send
     * queue.
     */
    init {
        LOG.info("Resetting all incomplete file transfers")
        val values = ContentValues(1)
        values.put("file_status", 4)
        val n =
            appContext.contentResolver.update(
                IMProvider.ATTACHMENT_URI,
                values,
                "file_status=0 OR file_status=1",
                null
            )
        LOG.info("Set $n incomplete file transfers to error")

        resetUnackedMessages()
    }

    override fun setGroupChatConnection(connection: XmppConnection) {
        groupChatManager.setConnection(connection)
    }

    /**
     * Only packets whose id starts with the sender's prefix are message packets recorded by
     * trackPacket. A dropped one goes back to delivery_state 2, a queue pass is scheduled to
     * resend it, and the ack timer is re-aimed at the next deadline.
     */
    override fun onPacketDropped(packet: Packet) {
        val packetID = packet.packetID
        LOG.warn("Packet dropped: $packetID")
        if (packetID.startsWith(messageSender.packetIdPrefix)) {
            synchronized(pendingPacketTimes) {
                pendingPacketTimes.remove(packetID)
                updateDeliveryState(packet, 2)
                scheduleQueueSend()
                rescheduleAckTimeout()
            }
        }
    }

    override fun onMessageReceived(s: String, conn: XmppConnection?) {
        logConnection(s, conn)
    }

    /**
     * A synchronous connect that does not broadcast the login result.
     */
    override fun getResultCode(): ResultCode {
        return makeInitialConnection(false)
    }

    /**
     * Sets acked=1 on unacked, non-deleted rows of types 0, 5 and 4 (sendMessage writes 0 and 5,
     * incoming transfers 4), for one conversation or, with a null JID, for all of them. The acked
     * argument does not change the update; it only decides whether the status notification is also
     * turned off.
     */
    fun markAcked(remoteJid: String?, acked: Boolean) {
        val values = ContentValues(1)
        values.put("acked", 1)
        val uri = if (remoteJid == null) IMProvider.CONVERSATION_URI else ConversationUris.getConversationUri(remoteJid)
        appContext.contentResolver.update(uri, values, "((acked=0) AND ((type=0 OR type=5 OR type=4) AND deleted=0))", null)
        if (acked) {
            notifier.statusListener.onStatus(false)
        }
    }

    /**
     * Marks each listed conversation without touching the status, then turns the status
     * notification off once; a null array only turns it off.
     */
    fun markAllAcked(queuedRemoteJids: Array<String>?) {
        if (queuedRemoteJids != null) {
            for (remoteJid in queuedRemoteJids) {
                markAcked(remoteJid, false)
            }
        }
        notifier.statusListener.onStatus(false)
    }

    fun findChatSession(username: String, password: String?): ResultCode {
        var hostAddress = username
        val settings = get<PpsDataStore>().getPpsData()
        if (!hostAddress.contains("@") && settings != null && settings.imDomain != null) {
            hostAddress = StringBuilder(hostAddress).append("@").append(settings.imDomain).toString()
        }
        return if (hostAddress.contains("@")) rosterManager.addToRoster(hostAddress, password, true) else ResultCode.ERROR_BAD_CREDENTIALS
    }

    /**
     * Loads the current vCard first so its other fields are saved back unchanged; on a 503 it
     * carries on with the empty VCard, while any other XMPP error propagates. The new avatar's
     * hash is saved with the card and announced in a presence carrying the same
     * vcard-temp:x:update extension, and imPresenceManager, which must exist by then, refreshes
     * presence afterwards.
     */
    @Throws(MalformedURLException::class, XMPPException::class)
    fun uploadAvatar(avatarFile: File) {
        val rosterManager = rosterManager
        val card = VCard()
        try {
            RosterManager.LOG.info("Attempt to load vCard from server")
            card.load(rosterManager.connection)
        } catch (e: XMPPException) {
            if (e.xmppError.code != 503) {
                RosterManager.LOG.info("Received an XMPP error code from the server that wasn't a 503")
                throw e
            }
            RosterManager.LOG.info("Received a 503 error code from the XMPP server")
        }
        card.setAvatar(avatarFile.toURL())
        val update = DefaultPacketExtension("x", "vcard-temp:x:update")
        update.setValue("photo", card.avatarHash)
        card.addExtension(update)
        card.save(rosterManager.connection)
        val presence = Presence(Presence.Type.available)
        presence.addExtension(update)
        rosterManager.connection!!.sendPacket(presence)
        imPresenceManager!!.updatePresence()
    }

    /**
     * Acts only when the account service is bound and forbids COMET polling: it then asks that
     * service to check the session. With no binding it does nothing.
     */
    fun checkComet() {
        val currentAppService = accountInterface
        if (currentAppService != null && !currentAppService.isCometPollingAllowed()) {
            LOG.info("COMET polling disabled, so check session is valid")
            currentAppService.requestCometSync()
        }
    }

    /**
     * Clears the mailbox error, resets the back-off count to zero and removes any pending
     * reconnect run, all under the ReconnectManager monitor that scheduleReconnect also holds.
     */
    fun cancelReconnect() {
        mailbox.clearErrors(false, false, false, true)
        val reconnectManager = reconnectManager
        synchronized(reconnectManager) {
            reconnectManager.consecutiveErrors = 0
            reconnectManager.reconnectScheduled = false
            reconnectManager.getHandler().removeCallbacks(reconnectManager)
        }
    }

    /**
     * Passes markAsErrors through to ensureLoggedIn together with the stored login data.
     */
    fun loginCallback(markAsErrors: Boolean, resultListener: ResultListener?) {
        loginArgs.ensureLoggedIn(loginBundle, markAsErrors, resultListener)
    }

    /**
     * After ensureLoggedIn succeeds, itemType 2 picks the group chat for conversationId and any
     * other type the one-to-one chat with remoteJid[0]. The packet id is the sender prefix plus
     * the row id, for example prefix + 42 for row 42, which is how updateDeliveryState later finds
     * the row. A failed send reports ERROR_UNABLE_TO_CONTACT_SERVER; a failed login passes its own
     * code to the listener unchanged.
     */
    fun sendMessageInternal(
        remoteJid: Array<String>,
        conversationId: String,
        text: String?,
        id: Long,
        initialSend: Boolean,
        itemType: Int,
        resultListener: ResultListener?
    ) {
        checkComet()

        // initialSend becomes ensureLoggedIn's markAsErrors flag; it is true when called from
        // sendMessage and false from the queue pass.
        loginArgs.ensureLoggedIn(loginBundle, initialSend, object : ResultListener {
            override fun onResult(resultCode: ResultCode) {
                var result = resultCode
                if (result.isSuccess()) {
                    val sender = messageSender
                    val target: ChatTracker? = if (itemType == 2) {
                        sender.callbacks.getMultiUserChat(conversationId)?.let { ChatTracker(it) }
                    } else {
                        sender.callbacks.openChat(remoteJid[0])?.let { ChatTracker(it) }
                    }
                    // With no chat available, either no connection or no joined room, nothing is
                    // sent but the result is still SUCCESS; the row keeps its stored state, so a
                    // delivery_state 2 row stays for the next queue pass.
                    if (target != null) {
                        try {
                            val packetId = sender.packetIdPrefix + id
                            val message = target.createMessage()!!
                            message.setBody(text)
                            message.setPacketID(packetId)
                            // The packet id is written to the row as remote_id before anything is
                            // sent.
                            val uri = ConversationUris.messageUri(conversationId, id)
                            val values = ContentValues(1)
                            values.put("remote_id", packetId)
                            sender.context.contentResolver.update(uri, values, null, null)
                            // Asks the recipient for offline, delivered, displayed and composing
                            // events on this message.
                            val eventRequest = MessageEvent()
                            eventRequest.isOffline = true
                            eventRequest.isCancelled = false
                            eventRequest.isDelivered = true
                            eventRequest.isCancelled = false
                            eventRequest.isDisplayed = true
                            eventRequest.isCancelled = false
                            eventRequest.isComposing = true
                            eventRequest.isCancelled = false
                            message.addExtension(eventRequest)
                            // Tracked before the send so an ack that comes back quickly already
                            // finds its deadline entry; the sender's callbacks record it only
                            // while stream management is enabled.
                            sender.callbacks.trackPacket(packetId)
                            DiagnosticHistory.SENT_IMS.record("$conversationId #$id")
                            MessageSender.LOG.info("Send message $packetId to $conversationId")
                            val chat = target.chat
                            if (chat != null) {
                                chat.sendMessage(message)
                            }
                            val multiUserChat = target.muc
                            if (multiUserChat != null) {
                                multiUserChat.sendMessage(message)
                            }
                            val values1 = ContentValues(1)
                            // 3 means sent and waiting for a stream-management ack: onPacketAcked
                            // later moves it to 1, while a drop or resetUnackedMessages moves it
                            // back to 2. Without stream management no ack will come, so the row
                            // goes straight to 1.
                            values1.put("delivery_state", if (sender.callbacks.isStreamManagementEnabled()) 3 else 1)
                            sender.context.contentResolver.update(uri, values1, null, null)
                            result = ResultCode.SUCCESS
                        } catch (e: Exception) {
                            sender.callbacks.onSendFailed(e)
                            result = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                        }
                    } else {
                        result = ResultCode.SUCCESS
                    }
                }
                resultListener?.onResult(result)
            }
        })
    }

    /**
     * Returns the cached chat unless its last activity is more than 300000 ms (five minutes of
     * elapsedRealtime) old; a session last active 301000 ms ago is dropped and a new chat is
     * created on the current connection with this object as message listener. Returns null when
     * there is no connection. Only the creation step holds connectionLock.
     */
    fun getChat(remoteJid: String): Chat? {
        val CHAT_IDLE_TIMEOUT = (5 * 60 * 1000).toLong()
        var chatSession = chatSessions[remoteJid]

        if (chatSession != null) {
            val now = SystemClock.elapsedRealtime()
            if (now - chatSession.lastActivity > CHAT_IDLE_TIMEOUT) {
                LOG.info("Chat session was inactive, so start new session")
                chatSession = null
            }
        }
        if (chatSession == null) {
            synchronized(connectionLock) {
                if (connectionRef == null) {
                    LOG.warn("No connection -> no chat")
                } else {
                    LOG.info("Create chat for $remoteJid")
                    val chat = connectionRef!!.chatManager.createChat(remoteJid, this)
                    chatSession = ChatSession(chat)
                    chatSessions[remoteJid] = chatSession!!
                }
            }
        }
        return chatSession?.chat
    }

    /**
     * Transfers that echo the user's own JID inside a group-chat room are ignored when group chat
     * is enabled. If the conversation is one of queuedRemoteJids, all listed conversations are
     * marked acked and the status notification is cleared; otherwise the notification is raised
     * unless the room or all notifications are muted, which needs imPresenceManager to exist.
     */
    fun receiveFile(from: String?, conversationId: String) {
        if (!(chatSettings.isGroupChatEnabled() &&
                        GroupChatManager.isChatroomJid(conversationId) &&
                        messageHandler.isOwnJid(from))) {
            var alreadyMarked = false
            val jids = queuedRemoteJids
            if (jids != null) {
                for (jid in jids) {
                    if (conversationId == jid) {
                        alreadyMarked = true
                        break
                    }
                }
            }
            if (alreadyMarked) {
                markAllAcked(queuedRemoteJids)
            } else {
                if (!GroupChatManager.isGroupChatMuted(appContext, conversationId)) {
                    if (!imPresenceManager!!.notificationsMuted) {
                        notifier.statusListener.onStatus(true)
                    }
                }
            }
        }
    }

    /**
     * Resends, oldest first, every outgoing non-deleted row at delivery_state 2, passing
     * initialSend=false. The finally block clears queuedSendPending even when the query throws, so
     * later scheduleQueueSend calls can post another pass.
     */
    fun sendQueuedMessages() {
        synchronized(queueLock) {
            val resolver = appContext.contentResolver
            try {
                val cursor = resolver.query(
                    IMProvider.CONVERSATION_URI,
                    MessageProjection.COLUMNS,
                    "dir=1 AND delivery_state=2 AND deleted=0",
                    null,
                    "date ASC"
                )
                cursor.use {
                    // A null cursor from the provider makes the loop do nothing.
                    while (cursor != null && cursor.moveToNext()) {
                        val id = cursor.getLong(0)
                        // Column positions follow MessageProjection.COLUMNS: 0 is read as the row
                        // id, 2 as the conversation id, 3 as the text and 4 as the stored type.
                        val cid = cursor.getString(2)
                        val text = cursor.getString(3)
                        val outgoingMsgType = cursor.getInt(4)
                        LOG.info("Attempting to send queued message: $cid id: $id type: $outgoingMsgType")

                        val remoteJids = ChatMessageStore.getConversationRepository().getParticipantJids(cid!!)

                        // Packet type 2 is used for chatroom conversations, otherwise 3 for stored
                        // type 5 and 1 for anything else; since sendMessage stores itemType 3 as
                        // type 5, a message first sent as type 3 is resent as type 3.
                        var pktType = 2
                        if (!GroupChatManager.isChatroomJid(cid)) {
                            pktType = if (outgoingMsgType == 5) 3 else 1
                        }

                        sendMessageInternal(remoteJids, cid, text, id, false, pktType, null)
                    }
                }
            } finally {
                queuedSendPending = false
            }
        }
    }

    override val isConnected: Boolean
        get() {
            val me = connectionRef
            return me?.isConnected ?: false
        }

    /**
     * connectionID is only read while connected and is logged as null otherwise; server addresses
     * appear only when the configuration is a ConnectionConfig.
     */
    fun logConnection(msg: String, conn: XmppConnection?) {
        if (conn != null) {
            LOG.info(StringBuilder(msg).append(": ").append(conn.host).append(':').append(conn.port)
                    .append(", connID: ").append(if (conn.isConnected) conn.connectionID else null)
                    .append(", connected: ").append(conn.isConnected)
                    .append(", server addresses: ").append((conn.configuration as? ConnectionConfig)?.getServerAddresses())
                    .append(", connHash: ").append(conn.hashCode())
                    .append(", conn: ").append(conn).toString())
        } else {
            LOG.info("$msg: no connection")
        }
    }

    /**
     * Builds, logs in and wires up a new connection, returning SUCCESS, ERROR_NO_NETWORK,
     * ERROR_BAD_CREDENTIALS or ERROR_UNABLE_TO_CONTACT_SERVER, and broadcasts that code when
     * callListeners is true. Group-chat rooms and listeners are dropped first since they belong to
     * the old connection. Exceptions raised after the configuration is built are caught and turned
     * into a code.
     */
    fun makeInitialConnection(callListeners: Boolean): ResultCode {
        var resultCode = ResultCode.SUCCESS

        GroupChatManager.LOGGER.info("Reset GroupChatManager - remove all existing MUCs and listeners")
        groupChatManager.mucs.clear()
        groupChatManager.listeners.clear()

        if (!networkRepository.isConnected()) {
            LOG.info("Unable to establish initial connection due to no network connection")
            resultCode = ResultCode.ERROR_NO_NETWORK
        } else {
            // Requires a repository, since login below uses it.
            conversationRepository!!
            val loginBundle = loginBundle!!
            var configResult: ConnectionConfig? = null

            // Create connection with default values
            ConversationRepository.LOG.info("createConnectionConfiguration " + loginBundle.keySet())
            // The server configuration is resolved from the domain after the @ in user_name,
            // lowercased, with a 10000 ms timeout; a username without @ or a failed lookup leaves
            // no configuration and ends in ERROR_UNABLE_TO_CONTACT_SERVER.
            val s = loginBundle.getString("user_name")
            val usernameSplit = s!!.indexOf('@')
            if (usernameSplit != -1) {
                val domain = s.substring(usernameSplit + 1).toLowerCase(Locale.US)
                val resolveStartTime = System.currentTimeMillis()
                try {
                    configResult = get<ConnectionConfiguration> { parametersOf(domain, 10000) } as ConnectionConfig
                    ConversationRepository.LOG.info("Resolved DNS for $domain in " + (System.currentTimeMillis() - resolveStartTime) + " of timeout 10000 with result " + configResult.getServerAddresses())
                } catch (e: Exception) {
                    ConversationRepository.LOG.errorWithStack("Smack reported error after ${System.currentTimeMillis() - resolveStartTime} of timeout 10000 " + "for domain $domain", e)
                }

            }
            if (configResult != null) {
                // Smack's own reconnection is turned off; reconnects here go through
                // scheduleReconnect and ReconnectManager. Presence is sent and the roster loaded
                // at login.
                configResult.setSendPresence(true)
                configResult.setRosterLoadedAtLogin(true)
                configResult.setReconnectionAllowed(false)
                configResult.setCompressionEnabled(false)
                // TLS is required unless the account flag read here is true, in which case it is
                // only enabled; certificate pinning below applies only when TLS is required.
                val enableTls = !AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.IMTLSDisabled", false)
                configResult.setSecurityMode(if (enableTls) ConnectionConfiguration.SecurityMode.required else ConnectionConfiguration.SecurityMode.enabled)
                configResult.tlsEnabled = enableTls

                var originalConnection: XmppConnection? = null
                var newConnection: XmppConnection? = null
                var exception: Exception? = null

                // The current connection is captured before the slow connect so the check under
                // the lock afterwards can tell whether another attempt replaced it meanwhile.
                synchronized(connectionLock) {
                    originalConnection = connectionRef
                }

                try {
                    if (enableTls) {
                        val settings = get<PpsDataStore>().getPpsData()
                        // Any configured pin sets pinningActive. Each pin is converted to bytes,
                        // and one that fails is logged and skipped. If pins were configured but
                        // none converted, the connect is refused by throwing an XMPPException
                        // wrapping an SSLHandshakeException whose text the catch block below looks
                        // for, so it counts as a pinning failure. With no pins the default trust
                        // is kept.
                        val hexPins = PinUtils.parse(settings?.imDomainSslPins)
                        pinningActive = hexPins.isNotEmpty()
                        val pinnedCertificates = ArrayList<PinBytes>()
                        for (pin in hexPins) {
                            val pinBytes = try {
                                PinBytes.fromHex(PinUtils.hex(pin))
                            } catch (e: IllegalArgumentException) {
                                LOG.errorWithStack("Error converting pin $pin to hex", e)
                                null
                            }
                            if (pinBytes != null) {
                                pinnedCertificates.add(pinBytes)
                            }
                        }
                        if (pinnedCertificates.isNotEmpty()) {
                            LOG.info("Set custom SSLContext to enable SSL certificate pinning. Using pins: $hexPins")
                            // The pinning trust manager is the only trust manager in a fresh TLS
                            // context set on this configuration.
                            val pinningTrustManager = PinningTrustManager(pinnedCertificates)
                            val trustArray = arrayOf<TrustManager>(pinningTrustManager)
                            val sslContext = SSLContext.getInstance("TLS")
                            sslContext.init(null, trustArray, SecureRandom())
                            configResult.customSSLContext = sslContext
                        } else if (hexPins.isNotEmpty()) {
                            LOG.error("Service provider configured Base 64 pins but we could not convert any to Hex: $hexPins")
                            throw XMPPException(SSLHandshakeException("Certificate not pinned."))
                        }
                    }
                    try {
                        // Cached chats belong to the old connection and are dropped first. A
                        // creation error is held back until after the race check, so an attempt
                        // that lost the race does not report its own error.
                        chatSessions.clear()
                        newConnection = loginArgs.createConnection(configResult)
                    } catch (e: Exception) {
                        exception = e
                    }

                    synchronized(connectionLock) {
                        // Another attempt installed a connection meanwhile: this attempt's
                        // connection is disconnected and the result follows the winner,
                        // ERROR_UNABLE_TO_CONTACT_SERVER if that one is not connected.
                        if (connectionRef != originalConnection) {
                            // Another connection must have attempted login in parallel - just throw
                            // ours away
                            try {
                                val redundant = newConnection
                                if (redundant != null) {
                                    logConnection("Throw away connection", redundant)
                                    redundant.disconnect()
                                }
                            } catch (e: Exception) {
                                LOG.errorWithStack("Hit exception trying to drop redundant connection", e)
                            }
                            if (!connectionRef!!.isConnected) {
                                resultCode = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                            }
                            return resultCode
                        }
                        val error = exception
                        // resultCode is set before rethrowing because the outer catch only
                        // replaces a code that is still SUCCESS.
                        if (error != null) {
                            resultCode = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                            throw error
                        }
                        logConnection("New connection", newConnection)
                        val connection = newConnection
                        // The connection is published before login so the listeners, helpers and
                        // login below all see it; if a later step throws, the catch block
                        // disconnects it and clears connectionRef again.
                        connectionRef = connection
                        connection!!.addConnectionListener(this)
                        // Advertises message correction and disco info and items on this
                        // connection, creating the discovery manager when Smack has none for it.
                        var sdm = ServiceDiscoveryManager.getInstanceFor(connection)
                        if (sdm == null) {
                            sdm = ServiceDiscoveryManager(connection)
                        }
                        sdm.addFeature("urn:xmpp:message-correct:0")
                        sdm.addFeature("http://jabber.org/protocol/disco#info")
                        sdm.addFeature("http://jabber.org/protocol/disco#items")

                        // Allows stream methods other than in-band bytestreams, enables the
                        // transfer service on this connection and routes incoming offers to
                        // fileTransferRequest.
                        FileTransferNegotiator.IBB_ONLY = false
                        FileTransferNegotiator.setServiceEnabled(connection, true)
                        val transferService = FileTransferManager(connection)
                        fileTransferService = transferService
                        transferService.addFileTransferListener(this)

                        // A fresh stream-management helper is made for every connection, with its
                        // ack request interval set to 200.
                        val cm: StreamManagement = get { parametersOf(connectionRef) }
                        connectionManager = cm
                        cm.ackRequestInterval = 200

                        groupChatManager.setConnection(connection)

                        try {
                            // The resource id is generated once as the user agent, a dash and a
                            // random number, then kept in account storage so later logins reuse
                            // it. An auth timeout maps to ERROR_UNABLE_TO_CONTACT_SERVER and any
                            // other XMPP error to ERROR_BAD_CREDENTIALS.
                            var resourceId: String? = AccountTypes.getString("xmpp resource id")
                            if (resourceId == null) {
                                resourceId = deviceIdentity.userAgent + "-" + Math.abs(Random().nextLong())
                                AccountTypes.putString("xmpp resource id", resourceId)
                            }
                            conversationRepository!!.login(connection, resourceId, loginBundle)
                        } catch (e: XmppAuthTimeoutException) {
                            LOG.info("Caught XMPPAuthTimeoutException $e")
                            resultCode = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                            throw e
                        } catch (e: XMPPException) {
                            LOG.info("Caught XMPPException $e")
                            resultCode = ResultCode.ERROR_BAD_CREDENTIALS
                            throw e
                        }

                        // Logged in: the roster manager works on this connection's roster and presence.
                        setRosterConnection(connection)

                        connectionWatcher.start(connection)

                        val cc: CarbonsManager = get { parametersOf(connectionRef) }

                        // Message carbons are turned on only when the server supports them.
                        val carbonsSupported = cc.isCarbonsSupported()
                        if (carbonsSupported) {
                            cc.enableCarbons()
                        }
                        LOG.info("Carbon Copy Messages supported? $carbonsSupported")

                        // Instruct this connection to use TCP ACKs if it supports them
                        val streamManagement = connectionManager!!
                        // Stream management is enabled only when the server supports it; otherwise
                        // trackPacket records nothing and sent rows go straight to delivery_state
                        // 1.
                        if (streamManagement.isSupported) {
                            streamManagement.enable()
                        }

                        // Makes chatCreated fire for chats started by the other side.
                        connection.chatManager.addChatListener(this)

                        messageEventManager = MessageEventManager(connection)

                        // Presence, status notifications and keep-alive are done on the main
                        // looper: the runnable runs inline when already on that thread and is
                        // posted otherwise. The presence manager is created on the first
                        // successful connect and reused after that.
                        val onConnected = Runnable {
                            if (imPresenceManager == null) {
                                imPresenceManager = ImPresenceManager(appContext, this)
                            }
                            imPresenceManager!!.updatePresence()
                            notifier.statusListener.onStatus(false)
                            notifier.connectivityListener.onStatus(false)
                            setKeepAlive(true)
                        }
                        val looper = handler.looper
                        if (looper.thread == Thread.currentThread()) {
                            onConnected.run()
                        } else {
                            handler.post(onConnected)
                        }
                    }
                } catch (e: Exception) {
                    // Undoes a partial connect: the current connection is disconnected and
                    // cleared, and group chat loses its connection. A pinning failure is
                    // recognised only as an XMPPException wrapping an SSLHandshakeException whose
                    // message contains the pinning text; it is then sent to analytics and recorded
                    // for the AMS interface.
                    if (resultCode == ResultCode.SUCCESS) {
                        resultCode = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                    }
                    logConnection("Failed to connect, was", connectionRef)
                    connectionRef?.disconnect()
                    connectionRef = null
                    groupChatManager.setConnection(null)
                    LOG.errorWithStack("makeInitialConnection failed to connect", e)
                    var pinningFailure = false
                    if (e is XMPPException) {
                        val cause = e.wrappedThrowable
                        if (cause is SSLHandshakeException) {
                            val exceptionMessage: String? = cause.message
                            if (exceptionMessage != null && exceptionMessage.contains("Certificate not pinned.")) {
                                pinningFailure = true
                            }
                        }
                    }
                    if (pinningFailure) {
                        val settings = get<PpsDataStore>().getPpsData()
                        LOG.info("XMPP connection failed because of a SSL pinning failure, the supplied pins were: ${PinUtils.parse(settings?.imDomainSslPins)}")
                        metrics.sendEventWithParam("SSL pinning failed", "Interface", "XMPP")
                        pinningState.recordFailure("AMS")
                    }
                }

            } else {
                LOG.error("Failed to connect to XMPP server")
                resultCode = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
            }

            // Runs after every attempt that got this far with a network, whether it succeeded or
            // not.
            FileTransferCache.instance.clearAttachments(appContext, false)
        }

        if (callListeners) {
            // The broadcast carries the final code under the login result extra.
            val loginResultIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.result.LOGIN")
            loginResultIntent.putExtra("login result", resultCode)
            broadcastManager.sendBroadcast(loginResultIntent)
        }

        return resultCode
    }

    /**
     * Only a change of state touches the alarm: turning on schedules KeepAliveManager and turning
     * off cancels its pending intent. Each enable also records pinning success when pinning is
     * active and restarts the connection watcher on the current connection; each disable puts
     * unacked messages back into the queue and stops the watcher.
     */
    fun setKeepAlive(enable: Boolean) {
        val km = keepAliveManager
        if (enable != km.enabled) {
            km.enabled = enable
            if (enable) {
                km.schedule()
            } else {
                KeepAliveManager.LOG.info("Cancel keep alive timer")
                km.alarmManager.cancel(km.pendingIntent)
            }
        }

        if (enable && pinningActive) {
            LOG.info("SSL pinning of XMPP connection was successful")
            val pinningState = pinningState
            pinningState.statuses.put("AMS", true)
            pinningState.flush()
        }
        if (enable) {
            connectionWatcher.start(connectionRef)
        } else {
            resetUnackedMessages()
            connectionWatcher.stop()
        }
    }

    /**
     * A login-side connection error goes into the same back-off as a dropped connection.
     */
    override fun onConnectionError(reportAtNumErrors: Boolean) {
        LOG.info("Unable to connect server")
        scheduleReconnect(reportAtNumErrors)
    }

    /**
     * Tears the session down in a fixed order: the logout broadcast, credentials and pinning
     * state, then an offline presence while the connection is still up, then composing timers,
     * bound services, file transfers, roster listeners and, with clearHistory, all stored history,
     * and finally the connection, reconnect scheduling and keep-alive. userRequest records the
     * signed-out flag.
     */
    fun logout(userRequest: Boolean, clearHistory: Boolean) {

        if (userRequest) {
            // Always set this whenever we log out
            AccountTypes.putBoolean("signed out", true)
        }

        val logoutIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGOUT")
        broadcastManager.sendBroadcast(logoutIntent)

        // If user has not requested to store their IM password, remove it
        // from the credential store so it has to be re-entered each time
        if (!AccountTypes.getBoolean("remember IM password", false)) {
            get<CredentialStore>().remove("im_password")
        }

        val pinningState = pinningState
        LOG.info("Clearing pinning failure for AMS interface")
        pinningState.statuses.remove("AMS")
        pinningState.flush()

        notifier.clear()

        // Drops every runnable still posted to the main handler, such as a queue pass, ack timeout
        // or connect follow-up, then clears the pending flag so a later session can schedule queue
        // passes again.
        handler.removeCallbacksAndMessages(null)
        synchronized(queueLock) {
            queuedSendPending = false
        }

        // Sent before the disconnect below, because presenceChanged sends nothing once there is no
        // connection.
        presenceChanged(DisplayedPresence.PRESENCE_OFFLINE)

        synchronized(conversationDeleter.timers) {
            // Iterates over a copy of the keys because entries are removed inside the loop; each
            // composing timer is cancelled before the rows matching ConversationDeleter.typeArgs
            // are deleted.
            for (conversationId in ArrayList(conversationDeleter.timers.keys)) {
                val timer = conversationDeleter.timers[conversationId]
                timer!!.cancel()
                conversationDeleter.timers.remove(conversationId)
            }
            conversationDeleter.context.contentResolver.delete(IMProvider.CONVERSATION_URI,
                    "type=?",
                    ConversationDeleter.typeArgs)
        }
        if (accountInterface != null) {
            try {
                // Unbinding a service that is no longer bound throws IllegalArgumentException,
                // which is logged and ignored.
                appContext.unbindService(serviceConnection)
            } catch (e: IllegalArgumentException) {
                LOG.warn("Something already killed the AppService")
            }

        }

        FileTransferCache.log.info("Cancel any active file transfers")
        // Every cached inbound and outbound transfer is decached under its cache's lock; the copy
        // loop in sendFile checks hasOutbound for its item after each block.
        synchronized(FileTransferCache.inboundItems) {
            for (itemId in FileTransferCache.inboundItems.keys) {
                FileTransferCache.instance.decacheInbound(appContext, itemId)
            }
        }
        synchronized(FileTransferCache.outboundItems) {
            for (itemId in FileTransferCache.outboundItems.keys) {
                FileTransferCache.instance.decacheOutbound(appContext, itemId)
            }
        }

        rosterManager.detachListeners()

        if (clearHistory) {
            clearDatabase()
        }

        // Posts the shutdown runnable to the deleter's own handler and drops the reference, so a
        // later clearDatabase finds no handler and only logs.
        val deleterHandler = messageDeleter.handler
        if (deleterHandler != null) {
            deleterHandler.post(ShutdownRunnable)
            messageDeleter.handler = null
        } else {
            MessageDeleter.LOG.warn("onDestroy called with no handler")
        }

        ChatMessageStore.clear()

        // Unregisters the phone listener and receivers the presence manager holds, unbinding its
        // service only when bound, before the manager itself is dropped.
        if (imPresenceManager != null) {
            imPresenceManager!!.telephonyManager.listen(imPresenceManager!!.phoneListener, PhoneStateListener.LISTEN_NONE)
            imPresenceManager!!.meetingReceiver.unregister(imPresenceManager!!.context)
            imPresenceManager!!.callManagerReceiver.unregister()
            imPresenceManager!!.connectivityWatcher.unregister()
            if (imPresenceManager!!.bound) {
                imPresenceManager!!.context.unbindService(imPresenceManager!!.serviceConnection)
            }
        }
        imPresenceManager = null
        groupChatManager.setConnection(null)
        connectionWatcher.stop()


        synchronized(connectionLock) {
            // Chat and file-transfer listeners are removed from the old connection before it is
            // disconnected.
            if (connectionRef != null) {
                connectionRef!!.chatManager.removeChatListener(this)
                fileTransferService?.removeFileTransferListener(this)

                logConnection("Disconnect on logout", connectionRef)
                connectionRef!!.disconnect()
            }
        }
        chatSessions.clear()
        // Resets the back-off and removes any pending reconnect, then cancels the keep-alive alarm
        // and everything posted to the login manager's handler.
        cancelReconnect()
        reconnectManager.getHandler().removeCallbacks(reconnectManager)

        KeepAliveManager.LOG.info("Cancel keep alive timer")
        keepAliveManager.alarmManager.cancel(keepAliveManager.pendingIntent)
        loginArgs.getHandler().removeCallbacksAndMessages(null)
        val geolocationManager = appContext.startGeolocationIfNeeded()
        geolocationManager?.stop()
    }

    /**
     * True only when a stream-management helper exists and its stream can be resumed.
     */
    override fun useTcpAck(): Boolean {
        val manager = connectionManager
        return manager != null && manager.isStreamResumable()
    }

    /**
     * Marks the mailbox as in error once and posts at most one reconnect. The delay uses the error
     * count before its increment: max(count - 2, 0) * 30000 + 1 ms, so counts 0 to 2 retry after 1
     * ms, 3 after 30001 ms and 4 after 60001 ms, and from count 22 the value 600001 is capped to
     * 600000 ms. Keep-alive is turned off in every case.
     */
    fun scheduleReconnect(reportAtNumErrors: Boolean) {
        // Mark mailbox as in error
        val mailbox: NotifyService = mailbox
        val number = mailboxNumber!!
        synchronized(mailbox) {
            val mailboxRecord: NotifyService.MailboxState = mailbox.getMailboxState(number)
            if (!mailboxRecord.inError) {
                mailboxRecord.inError = true
                mailbox.showMailboxState(mailboxRecord)
            }
        }
        val reconnectManager = reconnectManager
        synchronized(reconnectManager) {
            if (!reconnectManager.reconnectScheduled) {
                var delay: Int = Math.max(reconnectManager.consecutiveErrors++ - 2, 0) * 30000 + 1
                if (delay > 10 * 60 * 1000) delay = 10 * 60 * 1000
                ReconnectManager.LOG.info("Consec errors " + reconnectManager.consecutiveErrors + " will reconnect in " + delay + " ms")
                reconnectManager.reconnectScheduled = true
                reconnectManager.getHandler().postDelayed(reconnectManager, delay.toLong())
            }

            // The toast shows whenever the count stands at 3 and the caller asked for reporting,
            // including calls that found a reconnect already scheduled.
            if (reportAtNumErrors && reconnectManager.consecutiveErrors == 3) {
                reconnectManager.toaster.showToastById(R.string.im_unable_to_contact_server)
            }
        }
        setKeepAlive(false)
    }

    override fun reconnectionFailed(e: Exception) {
        LOG.info("Reconnection failed with this exception: $e")
    }

    override fun reconnectionSuccessful() {
        LOG.info("Reconnection succeeded")
    }

    override fun getConnection(): XmppConnection? {
        return connectionRef
    }


    override fun getConnectionLock(): Any {
        return connectionLock
    }

    /**
     * Wipes the provider through its clearDatabase call, removes all attachment files, forgets the
     * last archived message marker and the stored avatar path and hash, and asks the deleter's
     * handler to delete all messages; with no handler set that last step only logs.
     */
    fun clearDatabase() {
        appContext.contentResolver.call(IMProvider.BASE_URI,
                "clearDatabase", null, null)

        FileTransferCache.instance.clearAttachments(appContext, true)

        AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastArchivedMessageReceived")

        val deleterHandler = messageDeleter.handler
        if (deleterHandler != null) {
            deleterHandler.post(DeleteRunnable(messageDeleter))
        } else {
            MessageDeleter.LOG.warn("deleteAll called with no handler")
        }

        AccountTypes.remove("avatarPath")
        AccountTypes.remove("avatarHash")
    }

    /**
     * Keeps one pending ack check aimed at the earliest deadline: the old check is removed and a
     * new one posted, or none when nothing is pending. A deadline 59.5 s ahead gives 59500 ms; an
     * overdue one gives a negative delay that is raised to 1 ms so the check runs next. Callers
     * hold the pendingPacketTimes monitor while it reads the map.
     */
    fun rescheduleAckTimeout() {
        handler.removeCallbacks(ackTimeoutTask)
        var earliestTimeNanos = -1L
        for (time in pendingPacketTimes.values) {
            if (earliestTimeNanos == -1L || time < earliestTimeNanos) {
                earliestTimeNanos = time
            }
        }
        if (earliestTimeNanos != -1L) {
            val delayMillis = (earliestTimeNanos - System.nanoTime()) / 1000000
            handler.postDelayed(ackTimeoutTask, Math.max(delayMillis, 1L))
        }
    }

    /**
     * Moves one outgoing row, looked up under the packet's bare recipient JID, from delivery_state
     * 3 to the given state; rows in any other state are left untouched, and any update count other
     * than one is logged.
     */
    fun updateDeliveryState(packet: Packet, state: Int) {
        val packetID = packet.packetID

        // The row id is the packet id minus the sender prefix; prefix + "42" gives row 42. The
        // packet must be an XmppStanza or the cast throws.
        val rowId = packetID.substring(messageSender.packetIdPrefix.length)
        val address = JidUtils.bareJid((packet as XmppStanza).to)
        LOG.info("remote Jid $address")
        val values = ContentValues(1)
        values.put("delivery_state", state)
        val n = appContext.contentResolver.update(ContentUris.withAppendedId(ConversationUris.forJid(address), rowId.toLong()), values, "dir=1 AND delivery_state=3", null)
        if (n != 1) {
            LOG.warn("Updated $n entries!")
        }
    }

    override fun openChat(jid: String): Chat? {
        return getChat(jid)
    }

    /**
     * Logs any stream and XMPP errors, stops keep-alive and then reconnects. With
     * immediateReconnect set and a stream that cannot be resumed, the flag is cleared and the
     * reconnect runs at once, replacing any pending one without raising the error count; every
     * other case goes through scheduleReconnect's back-off.
     */
    override fun connectionClosedOnError(e: Exception) {
        LOG.errorWithStack("Connection closed with this exception", e)
        if (e is XMPPException) {
            val streamError = e.streamError
            if (streamError != null) {
                LOG.warn("stream error $streamError")
            }
            val xmppError = e.xmppError
            if (xmppError != null) {
                LOG.warn("XMPP error $xmppError")
            }
        }
        setKeepAlive(false)
        if (immediateReconnect) {
            val streamManagement = connectionManager!!
            if (!streamManagement.isStreamResumable()) {
                immediateReconnect = false
                val reconnectManager = reconnectManager
                synchronized(reconnectManager) {
                    reconnectManager.getHandler().removeCallbacks(reconnectManager)
                    reconnectManager.reconnectScheduled = true
                    reconnectManager.getHandler().post(reconnectManager)
                    return
                }
            }
        }
        scheduleReconnect(false)
    }

    /**
     * Plain packet type filter; configureSmack registers this object as the shared filter factory.
     */
    override fun createPacketFilter(cl: Class<*>): PacketFilter {
        return PacketTypeFilter(cl)
    }

    override fun refreshPresence() {
        imPresenceManager?.updatePresence()
    }

    /**
     * Called from the sender's catch; the caller itself reports ERROR_UNABLE_TO_CONTACT_SERVER.
     */
    override fun onSendFailed(e: Exception) {
        LOG.info("Failed to send message: $e")
        toaster.showToastById(R.string.im_unable_to_contact_server)
    }

    /**
     * A normal close only stops keep-alive; unlike connectionClosedOnError it schedules no
     * reconnect.
     */
    override fun connectionClosed() {
        LOG.info("connection closed")
        setKeepAlive(false)
    }

    /**
     * Messages on any chat with this listener go to MessageReceiver wrapped in a ChatTracker.
     */
    override fun processMessage(chat: Chat, message: Message) {
        messageHandler.processMessage(ChatTracker(chat), message)
    }

    /**
     * An acked message packet loses its deadline and its row moves from state 3 to 1; packets
     * without the sender prefix and null ids are ignored.
     */
    override fun onPacketAcked(packet: Packet) {
        val packetID = packet.packetID
        if (packetID != null && packetID.startsWith(messageSender.packetIdPrefix)) {
            synchronized(pendingPacketTimes) {
                pendingPacketTimes.remove(packetID)
                updateDeliveryState(packet, 1)
                LOG.info("Ack for: $packetID")
                rescheduleAckTimeout()
            }
        }
    }

    /**
     * Only a composing state from a buddy whose chatEnabled flag is set starts a composing timer:
     * an existing timer entry for that contact is handed to deleteConversation first, then a
     * ComposingTask runs after 100 ms and every 350 ms. Any other state, or an unknown or
     * chat-disabled buddy, goes straight to deleteConversation. The timers map is the lock shared
     * with logout.
     */
    override fun stateChanged(chat: Chat, chatState: ChatState) {
        LOG.info("Chat state now $chatState for ${chat.participant}")
        val contact = JidUtils.parseBareJid(chat.participant)
        var chatEnabled: Boolean = false
        val onlineBuddy = rosterDirectory.getBuddy(contact)
        if (onlineBuddy != null) {
            chatEnabled = onlineBuddy.chatEnabled
        }
        if (chatState == ChatState.composing && chatEnabled) {
            synchronized(conversationDeleter.timers) {
                if (conversationDeleter.timers[contact] != null) {
                    conversationDeleter.deleteConversation(contact)
                }
                val uri = ConversationUris.getConversationUri(contact)
                val t = Timer()
                t.schedule(ComposingTask(uri, conversationDeleter, contact), 100L, 350L)
                conversationDeleter.timers[contact] = t
            }
        } else {
            conversationDeleter.deleteConversation(contact)
        }
    }

    override fun getMultiUserChat(conversationId: String): MultiUserChat? {
        return groupChatManager.mucs[conversationId]
    }

    override fun setImmediateReconnect(enabled: Boolean) {
        immediateReconnect = enabled
    }

    /**
     * The deadline is now plus 60000000000 ns, which is 60 seconds. Nothing is tracked while
     * stream management is off, so no ack timeout can fire for those messages.
     */
    override fun trackPacket(packetID: String) {
        val connectionManager = connectionManager!!
        if (connectionManager.enabled) {
            synchronized(pendingPacketTimes) {
                pendingPacketTimes[packetID] = System.nanoTime() + 60000000000L
                rescheduleAckTimeout()
            }
        }
    }

    override fun isStreamManagementEnabled(): Boolean {
        return connectionManager!!.enabled
    }

    /**
     * Every outgoing row still waiting for an ack (state 3) with delivery_report 0 goes back to 2
     * so the next queue pass resends it; this runs at construction and whenever keep-alive is
     * turned off.
     */
    fun resetUnackedMessages() {
        val values = ContentValues(1)
        values.put("delivery_state", 2)
        LOG.info("Reset all UNACKED messages")
        val n = appContext.contentResolver.update(IMProvider.CONVERSATION_URI, values, "dir=1 AND delivery_report=0 AND delivery_state=3", null)
        LOG.info("Reset $n messages")
    }

    /**
     * Registers this object as the packet filter factory, creates the SmackInitializer only once,
     * sets Smack's keep-alive interval to 0 while KeepAliveManager schedules its own alarm, adds
     * the delivery receipt provider and both stream-management namespaces, and sets roster
     * subscriptions to manual so Smack does not accept them automatically.
     */
    fun configureSmack() {
        PacketFilterFactoryHolder.factory = this
        val context = appContext
        if (SmackInitializer.instance == null) {
            SmackInitializer.instance = SmackInitializer(context)
        }
        SmackConfiguration.setKeepAliveInterval(0)
        ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts", DeliveryReceiptProvider())
        StreamManagement.addNamespace("urn:xmpp:sm:2")
        StreamManagement.addNamespace("urn:xmpp:sm:3")
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual)
    }

    /**
     * Posts to the main thread a logout request to AppService, marked as signed out by the user.
     */
    override fun onBadCredentials() {
        handler.post {
            LOG.info("Bad credentials. Force user to sign out from IM")
            val intent = Intent(appContext, AppService::class.java)
            intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGOUT"
            intent.putExtra("user signed out", true)
            appContext.startService(intent)
        }
    }

    override fun reconnectingIn(delay: Int) {
        LOG.info("Reconnecting in $delay")
    }

    /**
     * On the main thread: resends anything queued, resets the back-off, turns keep-alive back on
     * and gives every still-pending packet a fresh 60-second deadline, so packets sent before the
     * break are not timed out by their old deadlines.
     */
    override fun onStreamResumed() {
        handler.post {
            scheduleQueueSend()
            cancelReconnect()
            setKeepAlive(true)

            synchronized(pendingPacketTimes) {
                val newPendingTime = System.nanoTime() + 60000000000L
                for (packetId in pendingPacketTimes.keys) {
                    pendingPacketTimes[packetId] = newPendingTime
                }
                rescheduleAckTimeout()
            }
        }

    }

    /**
     * Posts at most one queue pass, 250 ms later on the main looper; calls made while one is
     * pending return without effect. The pass checks the connection under connectionLock and
     * either sends, where sendQueuedMessages clears the flag, or clears the flag itself, so the
     * next call can schedule again.
     */
    fun scheduleQueueSend() {
        synchronized(queueLock) {
            if (queuedSendPending) {
                return
            }
            queuedSendPending = true
        }
        handler.postDelayed({
            synchronized(connectionLock) {
                val connection = connectionRef
                if (connection != null && connection.isConnected) {
                    sendQueuedMessages()
                } else {
                    synchronized(queueLock) {
                        queuedSendPending = false
                    }
                }
            }
        }, 250L)
    }

    /**
     * Locally created chats already got this listener in getChat, so only chats opened by the
     * other side are registered here, keyed by bare JID with a fresh session.
     */
    override fun chatCreated(chat: Chat, createdLocally: Boolean) {
        if (!createdLocally) {
            chat.addMessageListener(this)
            val conversationId = JidUtils.parseBareJid(chat.participant)
            chatSessions[conversationId] = ChatSession(chat)
        }
    }

    /**
     * Sends the presence with priority 30; without a connection nothing is sent, and send errors
     * are only logged.
     */
    override fun presenceChanged(presenceLevel: DisplayedPresence) {
        synchronized(connectionLock) {
            val connection = connectionRef
            if (connection != null) {
                try {
                    connection.sendPacket(Presence(presenceLevel.availability, presenceLevel.wireName, 30, presenceLevel.xmppType))
                } catch (e: Exception) {
                    LOG.info("Exception setting presence: $e")
                }
            }
        }
    }

    /**
     * Stores the message first, then sends it. A null conversation id returns at once without
     * calling the listener. For itemType 2 the row's remote_jid is the conversation id, otherwise
     * the first recipient; itemType 3 is stored as type 5 and any other as type 0. The new row id,
     * read from the last segment of the inserted URI, becomes the packet id suffix.
     */
    fun sendMessage(remoteJids: Array<String>, conversationId: String?, itemType: Int, text: String?, resultListener: ResultListener?) {
        var jidToStore = conversationId
        if (conversationId == null) {
            LOG.info("No conversation ID in sendMessage")
            return
        }
        if (itemType != 2) {
            jidToStore = remoteJids[0]
        }
        LOG.info("jidToStore: $jidToStore")
        LOG.info("conversationId: $conversationId")
        val values = ContentValues(7)
        values.put("remote_jid", jidToStore)
        values.put("dir", 1)
        values.put("text", text)
        values.put("date", System.currentTimeMillis())
        // Stored as state 2 so that, if the immediate send does not go out, the queue pass can
        // still pick it up.
        values.put("delivery_state", 2)
        values.put("conversation_id", conversationId)
        values.put("type", if (itemType == 3) 5 else 0)
        val rowUri = appContext.contentResolver.insert(ConversationUris.getConversationUri(conversationId), values)
        val id = rowUri!!.lastPathSegment!!.toLong()
        LOG.info("Attempting to send message: " + Arrays.toString(remoteJids) + ", id: " + id)
        sendMessageInternal(remoteJids, conversationId, text, id, true, itemType, resultListener)
    }

    /**
     * Picks a resource of the recipient that supports file transfer and starts an outgoing
     * transfer to it. The preferred resource is the open chat's participant unless that equals the
     * bare JID. The pick is the preferred one if it supports transfer, otherwise the first
     * supporting presence, otherwise the bare JID; a bare JID result, also given when no discovery
     * manager exists, counts as no capable resource and returns ERROR_FILE_TRANSFER.
     */
    fun sendFile(attachmentId: Long, remoteJid: String, path: String?, fileName: String, itemId: Long): ResultCode {
        var resultCode = ResultCode.SUCCESS

        var prefResource: String? = null
        val chat = getChat(remoteJid)
        if (chat != null) {
            prefResource = chat.participant
        }
        if (remoteJid == prefResource) {
            prefResource = null
        }

        val resolver = appContext.contentResolver

        // Find a resource of the remote user that supports file transfer
        val rosterManager = rosterManager
        RosterManager.LOG.info("findFileTransferResource remoteJid: " + PrivacyHasher.hashWithSalt(remoteJid) + ", preferred: " + prefResource)
        val sdm = ServiceDiscoveryManager.getInstanceFor(rosterManager.connection)
        val fileTransferResource: String
        if (sdm == null) {
            RosterManager.LOG.error("SDM for " + rosterManager.connection + " was null")
            fileTransferResource = remoteJid
        } else if (prefResource != null && rosterManager.supportsFileTransfer(prefResource, sdm)) {
            RosterManager.LOG.info("Preferred resource supports file transfer")
            fileTransferResource = prefResource
        } else {
            val presences = rosterManager.connection!!.roster.getPresences(remoteJid)
            var candidate = remoteJid
            if (presences != null) {
                val sb = StringBuilder("Presences for $remoteJid:")
                while (presences.hasNext()) {
                    val presence = presences.next()
                    sb.append("\n  " + presence.from + " : " + presence.mode)
                    if (rosterManager.supportsFileTransfer(presence.from, sdm)) {
                        candidate = presence.from
                        break
                    }
                }
                RosterManager.LOG.info(sb.toString())
            }
            fileTransferResource = candidate
        }
        val prefix = if (TextUtils.equals(fileTransferResource, remoteJid)) "Found no resources that support file transfer, returning "
                else "Returning best resource for file transfer: "
        RosterManager.LOG.info("$prefix $fileTransferResource")

        // No capable resource: the user is told the recipient is offline and the attachment is set
        // to status 4.
        if (remoteJid == fileTransferResource) {
            toaster.showToastById(R.string.ft_offline_recipient)

            resultCode = ResultCode.ERROR_FILE_TRANSFER
            updateFileStatus(resolver, attachmentId, 4)
        } else {
            // A FileTransferRequest IQ of type SET goes to the chosen resource before the outgoing
            // transfer is created.
            val request = FileTransferRequest()
            request.setType(IqPacket.Type.SET)
            request.setTo(fileTransferResource)
            connectionRef!!.sendPacket(request)

            val transferService = fileTransferService!!
            val outgoingFileTransfer = transferService.createOutgoingFileTransfer(fileTransferResource)
            // Caching by item id lets logout and statusUpdated cancel the transfer; the copy loop
            // treats a missing cache entry as cancellation.
            synchronized(FileTransferCache.outboundItems) {
                FileTransferCache.log.info("Cache outgoing FT item $itemId")
                FileTransferCache.outboundItems[itemId] = outgoingFileTransfer
            }
            val fileSize = File(path!!).length()

            val outboundCallbacks = object : OutgoingFileTransfer.NegotiationProgress {
                // Attachment statuses set here are 6 for a null stream, 1 while copying, 2 when
                // done, 3 when cancelled and 4 on an exception, and the analytics event name
                // follows the same outcome.
                override fun outputStreamEstablished(output: OutputStream?) {
                    var errorOccured = false
                    var transferStatus: String
                    if (output == null) {
                        LOG.info("Negotiated NULL stream for item $itemId")
                        FileTransferCache.instance.decacheOutbound(appContext, itemId)
                        updateFileStatus(resolver, attachmentId, 6)
                        transferStatus = "FT error"
                    } else {
                        LOG.info("FT output stream established for item $itemId")
                        updateFileStatus(resolver, attachmentId, 1)
                        val file = File(path)
                        val buf = ByteArray(8192)
                        var input: InputStream? = null
                        transferStatus = "FT error"
                        try {
                            input = FileInputStream(file)
                            var cancelled = false
                            // Copy the file block by block
                            while (true) {
                                val bytesRead = input.read(buf, 0, 8192)
                                if (bytesRead <= 0 || cancelled) {
                                    break
                                }
                                output.write(buf, 0, bytesRead)
                                output.flush()
                                // Cancellation is checked after every written block: once the
                                // cache no longer holds the item, the transfer is cancelled and
                                // the loop stops at its next pass.
                                cancelled = !FileTransferCache.instance.hasOutbound(itemId)
                                if (cancelled) {
                                    outgoingFileTransfer.cancel()
                                }
                            }

                            if (!cancelled) {
                                LOG.info("Done sending for item $itemId")
                                FileTransferCache.instance.removeOutboundOnComplete(itemId)
                            } else {
                                LOG.info("Sending of item $itemId was cancelled")
                            }
                            transferStatus = if (cancelled) "FT cancelled" else "FT send file"
                            updateFileStatus(resolver, attachmentId, if (cancelled) 3 else 2)
                        } catch (e: FileNotFoundException) {
                            LOG.error("Transfer file disappeared $e")
                            errorOccured = true
                        } catch (e: IllegalStateException) {
                            LOG.error("Probably logged out when sending file $e")
                            errorOccured = true
                        } catch (e: IOException) {
                            LOG.errorWithStack("IOException when sending file", e)
                            errorOccured = true
                        } catch (e: Exception) {
                            LOG.errorWithStack("Unknown error when sending file", e)
                            errorOccured = true
                        }

                        Closer.closeQuietly(output)
                        Closer.closeQuietly(input)
                    }

                    // Status 4 is written only when an exception struck before an outcome was
                    // recorded, which the unchanged error text shows.
                    if (errorOccured && "FT error" == transferStatus) {
                        updateFileStatus(resolver, attachmentId, 4)
                    }
                    metrics.sendEventWithParams(transferStatus, "file size", fileSize, "direction", "send")
                }

                // A transfer already cancelled reports status 3 and sends no analytics event; an
                // XMPP error with code 406 is a refusal by the recipient and gives status 5;
                // anything else gives 4. The item is decached in every case.
                override fun errorEstablishingStream(e: Exception) {
                    LOG.info("FT error establishing output stream for item $itemId")
                    val state: Int
                    val transferStatus: String?

                    if (outgoingFileTransfer.status == FileTransfer.Status.cancelled) {
                        LOG.info("File transfer send error on cancelled transfer - report cancelled status on $itemId")
                        state = 3
                        transferStatus = null
                    } else {
                        val error = if (e is XMPPException) e.xmppError else null
                        if (error != null && error.code == 406) {
                            LOG.info("Remote user rejected file transfer for item $itemId")
                            state = 5
                            transferStatus = "FT reject file"
                        } else {
                            LOG.info("File transfer send error for item $itemId, $e")
                            state = 4
                            transferStatus = "FT error"
                        }
                    }
                    FileTransferCache.instance.decacheOutbound(appContext, itemId)
                    updateFileStatus(resolver, attachmentId, state)
                    transferStatus?.let { metrics.sendEventWithParams(it, "file size", fileSize, "direction", "send") }
                }

                // Decaches only on the first change into cancelled, not on repeated cancelled
                // updates.
                override fun statusUpdated(old: FileTransfer.Status, n: FileTransfer.Status) {
                    LOG.info("FT Status was $old now $n for item $itemId")
                    if (n == FileTransfer.Status.cancelled && old != n) {
                        FileTransferCache.instance.decacheOutbound(appContext, itemId)
                    }
                }
            }

            // Smack negotiates on its own thread and refuses a transfer already started or done.
            outgoingFileTransfer.sendFile(fileName, fileSize, "", outboundCallbacks)
        }

        return resultCode
    }

    /**
     * Records an incoming offer as a message row (type 4, dir 2, unacked, remote_id set to the
     * stream id, text giving file name and size) plus an attachment row with file_status 0 linked
     * through item_id. The Smack request is cached under the new row id, which logout later
     * decaches, and receiveFile then decides whether to notify.
     */
    override fun fileTransferRequest(ift: org.jivesoftware.smackx.filetransfer.FileTransferRequest) {
        LOG.info("Incoming file transfer with stream ID " + ift.streamID)
        val remoteJid = ift.getRequestor()
        val conversationId = JidUtils.parseBareJid(remoteJid)
        val text = fileSizeFormatter.format(appContext, true, 0, ift.getFileName(), ift.getFileSize())
        val streamId = ift.streamID
        val receivedTime = System.currentTimeMillis()
        val values = ContentValues(8)
        values.put("remote_jid", remoteJid)
        values.put("conversation_id", conversationId)
        values.put("type", 4)
        values.put("dir", 2)
        values.put("text", text)
        values.put("date", receivedTime)
        values.put("acked", 0)
        values.put("remote_id", streamId)
        val resolver = appContext.contentResolver

        val uri = resolver.insert(ConversationUris.getConversationUri(conversationId), values)

        val id = ContentUris.parseId(uri!!)

        val attachmentValues = ContentValues(5)
        attachmentValues.put("item_id", id)
        attachmentValues.put("external_filename", ift.getFileName())
        attachmentValues.put("mime_type", ift.mimeType)
        attachmentValues.put("file_size", ift.getFileSize())
        attachmentValues.put("file_status", 0)

        resolver.insert(IMProvider.ATTACHMENT_URI, attachmentValues)
        synchronized(FileTransferCache.inboundItems) {
            FileTransferCache.log.info("Cache inbound FT item $id")
            FileTransferCache.inboundItems[id] = ift
        }

        receiveFile(remoteJid, conversationId)
    }

    companion object {

        @JvmField
        val LOG = TaggedLogger(ImSessionManager::class.java)

        /**
         * Runs once when the class is first loaded, registering the carbon received and sent
         * providers and the forwarded provider with Smack.
         */
        init {
            val ext = CarbonsExtension()
            ProviderManager.getInstance().addExtensionProvider(CarbonExtension.Direction.received.toString(), "urn:xmpp:carbons:2", ext)
            ProviderManager.getInstance().addExtensionProvider(CarbonExtension.Direction.sent.toString(), "urn:xmpp:carbons:2", ext)

            ProviderManager.getInstance().addExtensionProvider("forwarded", "urn:xmpp:forward:0", ForwardedProvider())
        }

        /**
         * Files in the app's own attachment store are measured on disk. Any other URI is read to
         * the end in 64 KiB blocks and the bytes counted, so a 150 KiB stream takes reads of 64,
         * 64 and 22 KiB and returns 153600. A read error returns the bytes counted so far; a
         * failure to open returns 0.
         */
        fun sizeOfAttachment(context: Context, attachmentUri: Uri): Long {
            var length: Long = 0
            if (attachmentUri.toString().startsWith(IMProvider.ATTACHMENT_URI.toString())) {
                // Try to create a File from this uri
                val absolutePath = IMProvider.getAttachmentPath(context, attachmentUri)
                length = File(absolutePath!!).length()
            } else {
                try {
                    context.contentResolver.openInputStream(attachmentUri).use { inputStream ->
                        var bytesCounted: Long = 0
                        val stream = inputStream!!
                        try {
                            val length2: Long = 1024 * 64
                            val transferBuffer = ByteArray(length2.toInt())
                            while (true) {
                                val bytesReadFromFile = stream.read(transferBuffer)
                                if (bytesReadFromFile == -1) {
                                    break
                                }
                                bytesCounted += bytesReadFromFile
                            }
                        } catch (e: IOException) {
                            LOG.errorWithStack("exception reading input stream to determine length", e)
                        }
                        length = bytesCounted
                    }
                } catch (e: Exception) {
                    LOG.errorWithStack("exception opening inputStream to size it", e)
                }

            }
            return length
        }

        /**
         * Sets one attachment's file_status; this class writes 0 on insert and 1 to 6 as transfers
         * progress, succeed, are cancelled, fail or are refused.
         */
        fun updateFileStatus(resolver: ContentResolver, attachmentId: Long, fileStatus: Int) {
            val uri = ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI, attachmentId)
            val values = ContentValues(1)
            values.put("file_status", fileStatus)
            resolver.update(uri, values, null, null)
        }
    }

    /**
     * Signal the new connection status after an attempt to bring up the
     * service
     */
    interface ResultListener {
        fun onResult(resultCode: ResultCode)
    }

    interface StatusListener {
        fun onStatus(resultCode: ResultCode, message: String?)
    }

    /**
     * Listeners are detached from the previous connection first so none end up registered twice.
     * rosterLoaded is reset only when the connection really changes; the roster manager then gets
     * roster events and every Presence packet on the new connection.
     */
    override fun setRosterConnection(connection: XmppConnection) {
        val rosterManager = rosterManager
        val groupChatManager = groupChatManager

        RosterManager.LOG.info(StringBuilder("setConnection was: ").append(rosterManager.connection)
                .append(", now: ").append(connection).toString())
        rosterManager.detachListeners()
        val connectionChanged = connection != rosterManager.connection
        if (connectionChanged) {
            rosterManager.rosterLoaded = false
        }
        rosterManager.connection = connection
        rosterManager.chatRooms = groupChatManager
        val roster = connection.roster
        roster.addRosterListener(rosterManager)
        connection.addPacketListener(rosterManager, PacketTypeFilter(Presence::class.java))
    }

    /**
     * Does nothing when carbons are unsupported. When the manager needs a manual toggle, an IQ SET
     * is built and a listener filtered on its packet id is attached before sending, so the reply
     * cannot arrive unobserved; otherwise the manager's own enableCarbons is used.
     */
    override fun enableCarbons(connection: XmppConnection) {
        val carbonsManager = CarbonsManager.getInstance(connection)
        if (carbonsManager.isCarbonsSupported()) {
            if (carbonsManager.manualToggle) {
                val conn = carbonsManager.connectionRef.get()!!
                val carbonsToggleRequest = CarbonsToggleElement(carbonsManager, true)
                carbonsToggleRequest.setType(IqPacket.Type.SET)

                val carbonsToggleListener = CarbonsListener(carbonsManager, true, conn)
                val packetFilter = PacketIDFilter(carbonsToggleRequest.packetID)
                conn.addPacketListener(carbonsToggleListener, packetFilter)
                conn.sendPacket(carbonsToggleRequest)
            } else {
                carbonsManager.enableCarbons()
            }
        }
    }
}
