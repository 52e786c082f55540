package max

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.CallLog
import com.cysadex.global.App
import com.cysadex.im.IMProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps the launcher badge at the number of unread chat messages, new missed calls and unread
 * voicemails. App creates it only when the launcher supports badges, and unregisters the three
 * observers and cancels [scope] when it terminates.
 */
class AppWatcher(private val context: Context) {

    /** The counts are re-read on this scope, off the main thread. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var unreadMessages = 0
    @Volatile private var missedCalls = 0
    @Volatile private var unreadVoicemails = 0

    /** Unread incoming chat items; the IM provider notifies the chat URI on every change. */
    val messagesObserver = UriObserver(IMProvider.CHAT_URI) {
        unreadMessages = countUnreadMessages()
    }

    /** New missed calls in the call log. */
    val missedCallsObserver = UriObserver(CallLog.Calls.CONTENT_URI) {
        missedCalls = countMissedCalls()
    }

    /** Unread voicemails; the mailbox announces its changes by local broadcast. */
    val voicemailObserver = object : LocalBroadcastReceiver() {
        override fun getIntentFilter(): IntentFilter =
            IntentFilter("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGES_CHANGED").apply {
                addDataScheme(MailboxUris.BASE_URI.scheme)
                addDataAuthority(MailboxUris.BASE_URI.authority, null)
            }

        override fun onReceive(receivedContext: Context, intent: Intent) {
            refresh { unreadVoicemails = countUnreadVoicemails() }
        }
    }

    init {
        messagesObserver.register()
        missedCallsObserver.register()
        voicemailObserver.register()
        refresh {
            unreadMessages = countUnreadMessages()
            missedCalls = countMissedCalls()
            unreadVoicemails = countUnreadVoicemails()
        }
    }

    /** Re-reads a count on [scope] and then shows the new total on the badge. */
    private fun refresh(recount: () -> Unit) {
        scope.launch {
            try {
                recount()
            } catch (e: Exception) {
                LOG.error("Failed to count unread items: " + e)
            }
            BadgeCounter.update(context, unreadMessages + missedCalls + unreadVoicemails)
        }
    }

    private fun countUnreadMessages(): Int {
        context.contentResolver.query(IMProvider.UNACKED_ITEM_COUNT_VIEW_URI, arrayOf("count"), null, null, null)?.use { cursor ->
            var total = 0
            while (cursor.moveToNext()) {
                total += cursor.getInt(0)
            }
            return total
        }
        return 0
    }

    private fun countMissedCalls(): Int {
        return try {
            context.contentResolver.query(CallLog.Calls.CONTENT_URI, arrayOf(CallLog.Calls._ID),
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                arrayOf(CallLog.Calls.MISSED_TYPE.toString(), "1"), null)?.use { it.count } ?: 0
        } catch (e: SecurityException) {
            // Without the call log permission there is nothing to count.
            0
        }
    }

    private fun countUnreadVoicemails(): Int = App.settingsStore.getUnreadCount().toInt()

    /** Re-counts whenever the content under its URI changes. */
    inner class UriObserver(private val uri: Uri, private val recount: () -> Unit) :
        ContentObserver(Handler(Looper.getMainLooper())) {

        fun register() {
            context.contentResolver.registerContentObserver(uri, true, this)
        }

        fun unregister() {
            context.contentResolver.unregisterContentObserver(this)
        }

        override fun onChange(selfChange: Boolean) {
            refresh(recount)
        }
    }

    companion object {
        private val LOG = TaggedLogger(AppWatcher::class.java)
    }
}
