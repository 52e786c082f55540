package max

import android.database.Cursor
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the message list changes made on the device (read, unread, delete, undelete, permanent
 * delete) to the server (main work flag 2^0, which MessageStore kicks).
 */
class SendMsgListCmdsWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "SendMsgListCmdsWorkItem", 1L, 0L) {

    private val context = parameters.context

    override fun doWork(): Long {
        val messages = context.getMailboxCacheManager().messagesRepository
        val items = syncThread.getWorkItems()
        val commands = ArrayList<VersionedServiceIndication>()

        idsOf(messages.queryAndClearChangedRead(true))?.let {
            items.markAsRead.data = it
            commands.add(items.markAsRead)
        }
        idsOf(messages.queryAndClearChangedRead(false))?.let {
            items.markAsUnread.data = it
            commands.add(items.markAsUnread)
        }
        // Folder 1 is the inbox and folder 2 the deleted list.
        idsOf(messages.queryAndMarkOutstanding("(folder=?)AND(deleted=?)", arrayOf("1", "1")))?.let {
            items.toDelete.data = it
            commands.add(items.toDelete)
        }
        idsOf(messages.queryAndMarkOutstanding("(folder=?)AND(undeleted=?)", arrayOf("2", "1")))?.let {
            items.toUndelete.data = it
            commands.add(items.toUndelete)
        }
        idsOf(messages.queryAndMarkOutstanding("(folder=?)AND(deleted=?)", arrayOf("2", "1")))?.let {
            items.toPermanentDelete.data = it
            commands.add(items.toPermanentDelete)
        }

        if (commands.isNotEmpty()) {
            syncThread.store.postServiceIndications(commands)
        }
        return 0L
    }

    /**
     * The body naming the messages of the cursor's commportal_id column, or null when there are
     * none (the server applies a command without ids to the whole folder).
     */
    private fun idsOf(cursor: Cursor): JSONObject? {
        val ids = JSONArray()
        cursor.use {
            while (it.moveToNext()) {
                ids.put(it.getString(0))
            }
        }
        return if (ids.length() == 0) null else JSONObject().put("MessageIds", ids)
    }
}
