package max

import android.content.ContentValues
import android.database.sqlite.SQLiteDoneException
import com.cysadex.global.App
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import java.time.Instant

/**
 * Fetches the inbox (with the transcription settings and quota that go with it), merges it into
 * the messages table and reports the mailbox sync as done. Run by work flag 2, which a resync asks
 * for.
 */
class SyncInboxWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "SyncInboxWorkItem", 2L, 0L) {

    override fun doWork(): Long {
        syncThread.store.sendServiceIndications(syncThread.syncItems)
        mergeMessages(this, syncThread.getWorkItems().inboxMessages.messages, 1)
        syncThread.syncComplete(1)
        return 0L
    }
}

/**
 * Each server message is added to the folder (1 inbox, 2 trash) or, when already there, has its
 * read flag taken unless the user changed it here; either way it is marked seen. resetFolder then
 * drops the rows the server no longer lists. In the inbox, the newest new unheard message raises the
 * voicemail notification, and an inbox with none unheard clears it.
 */
fun mergeMessages(item: WorkItem, list: JSONArray, folder: Int) {
    with(item) {
        val messages = (0 until list.length()).map { list.getJSONObject(it) }
        val store = syncThread.context.getMailboxCacheManager().messagesRepository
        val db = store.database
        val added = ArrayList<Pair<ContentValues, JSONObject>>()
        // The store's lock is taken before the transaction's connection, in the order its own
        // synchronized queries (findMessageId, getUnreadCount) take them, so they cannot deadlock.
        synchronized(store) {
            db.beginTransaction()
            try {
                for (message in messages) {
                    val id = message.optString("Id")
                    val existing = try {
                        store.findMessageId(folder, id)
                    } catch (e: SQLiteDoneException) {
                        -1L
                    }
                    if (existing >= 0) {
                        val values = ContentValues(2)
                        values.put("seen", 1)
                        db.update("messages", values, "_id=?", arrayOf(existing.toString()))
                        values.clear()
                        values.put("read", message.optBoolean("Read"))
                        db.update("messages", values, "(_id=?)AND(client_changed_read=0)AND(cmd_outstanding=0)",
                            arrayOf(existing.toString()))
                    } else {
                        added.add(Pair(newMessageValues(item, message, id, folder), message))
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        for ((values, message) in added) {
            val messageId = store.insertMessage(values, message.sender())
            // A delivery report lists the recipients of a message the user sent or forwarded.
            val recipients = message.optJSONArray("Recipients") ?: continue
            for (i in 0 until recipients.length()) {
                val recipient = recipients.getJSONObject(i)
                syncThread.context.getMessageStore().insertRecipient(messageId, recipient.optString("Number"),
                    REPORT_STATUSES.indexOf(recipient.optString("Status")).let { if (it < 0) 6 else it })
            }
        }
        store.resetFolder(folder)
        if (folder == 1) {
            val notifications = GlobalContext.get().get<VoicemailNotificationManager>()
            val newest = added.filter { it.first.getAsBoolean("read") != true && it.first.getAsInteger("type") != 1 }
                .maxByOrNull { it.first.getAsLong("date") }
            if (newest != null) {
                notifications.setMailbox(VoicemailNotificationManager.NewVoicemail(account.mailboxNumber, account.mailboxId,
                    account.mailboxStore, newest.second.sender()?.let { store.adapter.formatForDisplay(it) }))
            } else if (App.settingsStore.getUnreadCount() == 0L) {
                notifications.clearActiveMailbox()
            }
        }
        log.info("Folder $folder merged: ${messages.size} on the server, ${added.size} new")
    }
}

/** The message's sender, null when it names none. */
private fun JSONObject.sender(): String? = optString("From").ifEmpty { null }

/** The server's delivery report statuses, at the index of the status code DeliveryReportActivity shows (6 unknown). */
private val REPORT_STATUSES = listOf("Delayed", "Deleted", "Delivered", "Failed", "Read", "Relayed")

private fun newMessageValues(item: WorkItem, message: JSONObject, id: String, folder: Int): ContentValues {
    val values = ContentValues()
    // 0 voicemail, 1 delivery report, 2 fax, 4 video voicemail, as MessageCursorAdapter shows them.
    values.put("type", when {
        message.optString("Type") == "Fax" -> 2
        message.optString("Type") == "DeliveryReport" -> 1
        message.optBoolean("HasVideo") -> 4
        else -> 0
    })
    values.put("date", Instant.parse(message.optString("Received", "1970-01-01T00:00:00Z")).toEpochMilli())
    values.put("folder", folder)
    values.put("read", message.optBoolean("Read"))
    values.put("commportal_id", id)
    values.put("mailbox_id", item.account.mailboxId)
    values.put("duration", message.optInt("Duration"))
    values.put("pages", message.optInt("Pages"))
    values.put("urgent", message.optBoolean("Urgent"))
    values.put("private", message.optBoolean("Private"))
    values.put("seen", 1)
    return values
}
