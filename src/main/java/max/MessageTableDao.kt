package max

import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteStatement

/**
 * MessageTableDao provides basic access to the messages DB table, providing simple operations
 * to query/insert/update etc. them.
 */
class MessageTableDao(@JvmField val dbAdapter: DatabaseAdapter) : KoinComponent {

    /**
     * SQL strings shared by every instance. The first constructor builds them and sets
     * initialized, so later instances reuse them.
     */
    companion object {
        @JvmField
        val log: TaggedLogger = TaggedLogger(MessageTableDao::class.java)

        lateinit var msgQueryStringStart: String
        lateinit var msgRawQueryString: String
        lateinit var msgListRawQueryString: String
        lateinit var msgListRawQueryStringWithType: String
        lateinit var msgListRawQueryStringWithoutType: String
        var initialized = false
    }

    private val adapterLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<PhoneNumberFormatter>()
    }

    /**
     * The column order is fixed: mailboxes.stale comes first, then every messages column. Cursor
     * column indexes depend on this order.
     */
    init {
        if (!initialized) {
            val query = StringBuilder()
            query.append("SELECT ")
            DatabaseAdapter.appendColumnList(query, arrayOf("stale"), DatabaseAdapter.TableRef("mailboxes"))
            query.append(",")
            DatabaseAdapter.appendColumnList(query, MailboxDatabaseHelper.messagesColumns, DatabaseAdapter.TableRef("messages"))
            // The outer join keeps messages that have no matching mailbox row. Their stale value
            // reads as NULL.
            query.append(" FROM messages LEFT OUTER JOIN mailboxes ON messages.mailbox_id = mailboxes._id")
            msgQueryStringStart = query.toString()

            msgRawQueryString = StringBuilder().append(msgQueryStringStart).append(" WHERE (messages._id=?)").toString()

            // The three list queries differ only in the type filter (none, = ?, != ?). Arguments
            // are folder, then type, and the newest message comes first. A NULL stale makes NOT
            // stale NULL, so such rows are left out.
            msgListRawQueryString = StringBuilder().append(msgQueryStringStart).append(" WHERE (deleted = 0)").append(" AND(undeleted = 0)").append(" AND(NOT stale)").append(" AND(folder = ?)").append(" ORDER BY date DESC").toString()
            msgListRawQueryStringWithType = StringBuilder().append(msgQueryStringStart).append(" WHERE (deleted = 0)").append(" AND(undeleted = 0)").append(" AND(NOT stale)").append(" AND(folder = ?)").append(" AND(type = ?)").append(" ORDER BY date DESC").toString()
            msgListRawQueryStringWithoutType = StringBuilder().append(msgQueryStringStart).append(" WHERE (deleted = 0)").append(" AND(undeleted = 0)").append(" AND(NOT stale)").append(" AND(folder = ?)").append(" AND(type != ?)").append(" ORDER BY date DESC").toString()

            // Set only after all five strings are assigned.
            initialized = true
        }
    }

    /**
     * Insert a new message and return its database id.
     * synchronized so only one thread can insert a message.
     */
    @Synchronized
    fun insertMessage(values: ContentValues, fromNumber: String?): Long {
        var messageId: Long = -1
        database.beginTransaction()
        try {
            // The number columns are added only for a non-empty number. Otherwise values is
            // inserted as given.
            if (fromNumber != null && fromNumber.isNotEmpty()) {
                values.put("dial_number", adapter.formatE164(fromNumber!!))
                values.put("display_number", adapter.formatForDisplay(fromNumber!!))
            }
            // SQLiteDatabase.insert returns -1 on failure. Throwing skips
            // setTransactionSuccessful, so endTransaction rolls back.
            messageId = database.insert("messages", null, values)
            if (messageId == -1L) {
                throw SQLiteDoneException("Failed to add message to table")
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return messageId
    }

    @Synchronized
    fun resetFolder(folderId: Int) {
        database.beginTransaction()
        try {
            val args = arrayOf(folderId.toString())
            // The delete must run before the update below. Reversed, every message would first
            // become unseen and then be deleted.
            database.delete("messages",
                "(folder=?)AND(seen=0)",
                args)

            // Mark the remaining messages in the folder as unseen.
            val values = ContentValues(1)
            values.put("seen", 0)
            database.update("messages", values,
                "(folder=?)", args)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns a list of all downloaded body parts
     */
    fun queryDownloadedBodies(orderBy: String?): Cursor {
        // A null orderBy leaves the row order to SQLite.
        return database.query("messages",
            arrayOf("_id", "type", "body_location"),
            "(body_downloaded=1)",
            null,
            null,
            null,
            orderBy)
    }

    val database: SQLiteDatabase
        get() = dbAdapter.writableDatabase

    /**
     * The formatter is fetched from Koin on first use only, under a lock.
     */
    val adapter: PhoneNumberFormatter
        get() = adapterLazy.value

    fun queryMessage(messageId: Long): Cursor {
        var cursor = database.rawQuery(msgRawQueryString, arrayOf(messageId.toString()))
        // Initialise the cursor
        ContactValuesReader.read(cursor)
        return cursor
    }

    /**
     * Returns a Cursor containing various message details for the specified message
     */
    fun queryMessageDetails(messageId: Long): Cursor {
        return database.query("messages",
            arrayOf("_id", "commportal_id", "mailbox_id", "body_downloaded", "body_location", "folder", "type",
                "deleted", "undeleted", "duration"),
            "_id=?",
            arrayOf(messageId.toString()),
            null, null, null)
    }

    /** Loads a message by id; only whether its body is downloaded is read. */
    fun messageLoader(): MessageLoader = MessageLoader { messageId ->
        queryMessageDetails(messageId).use { cursor ->
            if (!cursor.moveToFirst()) {
                throw MessageNotFoundException(messageId)
            }
            val downloaded = cursor.getInt(cursor.getColumnIndexOrThrow("body_downloaded")) == 1
            object : Message {
                override fun isDownloaded(): Boolean = downloaded
            }
        }
    }

    fun queryMessagesByFolderAndType(folderId: Int, type: Int): Cursor {
        val filter = arrayOf(folderId.toString(), type.toString())
        val cursor = database.rawQuery(msgListRawQueryStringWithType, filter)

        // Initialise the cursor
        ContactValuesReader.read(cursor)
        return cursor
    }

    /**
     * Return the id of the message that matches the given folder and commportalId.
     *
     * Designed to be called in a loop over many commportalIds and so requires the caller to already
     * have locked the database.  It uses a prepared statement for speed.
     */
    fun findMessageId(folderId: Int, commportalId: String): Long {
        // Precondition: the caller holds a transaction on this thread. The cached statement is
        // shared, so binding and running it must not interleave with another thread.
        if (!database.inTransaction()) {
            throw AssertionError("Not in transaction")
        }

        if (!database.isDbLockedByCurrentThread()) {
            throw AssertionError("DB not locked")
        }

        val statement: SQLiteStatement
        // Compiles the statement at most once and caches it on dbAdapter for later calls.
        synchronized (this) {
            if (dbAdapter.findMessageIdStatement == null) {
                dbAdapter.findMessageIdStatement = database.compileStatement(
                    "SELECT _id FROM messages WHERE (folder=?)AND(commportal_id=?)")
            }
            statement = dbAdapter.findMessageIdStatement!!
        }
        statement.bindLong(1, folderId.toLong())
        statement.bindString(2, commportalId)

        // simpleQueryForLong throws SQLiteDoneException when no row matches. With several matches,
        // the first row's _id is returned.
        return statement.simpleQueryForLong()
    }

    /**
     * Atomically:
     *
     * - Query for the CommPortalIds of all messages matching the supplied selection.
     * - Mark them as command outstanding.
     */
    @Synchronized
    fun queryAndMarkOutstanding(selection: String?, selectionArgs: Array<String>?):
            Cursor {
        database.beginTransaction()
        try {
            val selectionCols = arrayOf("commportal_id")
            // The query and the update use the same selection and args inside one transaction. A
            // null selection matches every message.
            val cursor = database.query("messages",
                selectionCols, selection, selectionArgs,
                null, null, null)

            val values = ContentValues(1)
            values.put("cmd_outstanding", 1)
            database.update("messages", values, selection, selectionArgs)

            database.setTransactionSuccessful()
            return cursor
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Atomically:
     *
     * - Query for the CommPortalIds for all inbox messages with local changes to the read
     *   flag or an outstanding command, where the read flag has the value specified.
     * - For those messages:
     *   - Clear the local changed flag.
     *   - Set the command outstanding flag.
     */
    @Synchronized
    fun queryAndClearChangedRead(read: Boolean): Cursor {
        database.beginTransaction()
        try {
            val changedReadSelection =
                "(folder = 1) AND (read = ?) AND ((client_changed_read=1) OR (cmd_outstanding=1))"
            // read true binds "1" and false binds "0".
            val selectionArgs = arrayOf(if (read) "1" else "0")
            val selectionCols = arrayOf("commportal_id")
            val cursor = database.query("messages",
                selectionCols,
                changedReadSelection, selectionArgs,
                null, null, null)

            // After this update every matched row has cmd_outstanding=1. It keeps matching this
            // selection on later calls until that flag is cleared.
            val values = ContentValues(2)
            values.put("client_changed_read", 0)
            values.put("cmd_outstanding", 1)
            database.update("messages", values,
                changedReadSelection, selectionArgs)

            database.setTransactionSuccessful()
            return cursor
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Updates the appropriate timestamp of a message
     */
    fun touchMessageTime(messageId: Long, messageType: Long, seen: Boolean) {
        // Seen messages and type 0 are never touched.
        if (seen || messageType == 0L) {
            return
        }

        // Type 2 stamps trans_arrival_time only when read and transcription_status=1. Other types
        // stamp creation_time only when read. An unread message is left unchanged.
        val messageSql =
            if (messageType == 2L)
                "UPDATE messages SET trans_arrival_time = CURRENT_TIMESTAMP WHERE (_id = ?) AND (read=1) AND (transcription_status=1)"
            else
                "UPDATE messages SET creation_time = CURRENT_TIMESTAMP WHERE (_id = ?) AND (read=1)"

        database.execSQL(messageSql, arrayOf<Any>(messageId))
    }

    /**
     * Set the read status of the message, unless it has local changes or an
     * outstanding command.
     */
    fun setMessageRead(messageId: Long, read: Boolean) {
        if (!database.inTransaction()) {
            throw AssertionError("Not in transaction")
        }

        if (!database.isDbLockedByCurrentThread()) {
            throw AssertionError("DB not locked")
        }

        val statement: SQLiteStatement
        synchronized (this) {
            if (dbAdapter.setReadStatement == null) {
                // The third argument is the opposite of the new value, so only rows that actually
                // flip are written. Example: read=true binds (1, id, 0).
                dbAdapter.setReadStatement = database.compileStatement(
                    "UPDATE messages SET read=? WHERE (_id=?)AND(client_changed_read=0)AND(cmd_outstanding=0)AND(read=?)")
            }
            statement = dbAdapter.setReadStatement!!
        }

        statement.bindLong(1, if (read) 1 else 0)
        statement.bindLong(2, messageId)
        statement.bindLong(3, if (read) 0 else 1)

        statement.execute()
    }

    /**
     * Discard all entries from the database
     */
    @Synchronized
    fun clearLocalCache() {
        // Deletes every row in messages, whatever its folder or mailbox.
        log.info("Discarding local cache of message list for mailbox")
        database.beginTransaction()
        try {
            database.delete("messages", null, null)
            database.setTransactionSuccessful()

        } finally {
            database.endTransaction()
        }
    }

    /**
     * Update all messages in a given folder
     */
    fun updateFolder(folderId: Int, values: ContentValues) {
        log.info("Update messages folder $folderId")
        // Rows flagged deleted or undeleted are left unchanged.
        database.update("messages", values,
            "(folder=?)AND(deleted=0)AND(undeleted=0)",
            arrayOf(folderId.toString()))
    }

    /**
     * Update the information held for a message
     */
    fun updateMessage(messageId: Long, values: ContentValues) {
        database.update("messages", values,
            "_id = ?",
            arrayOf(messageId.toString()))
    }

    /**
     * Set a single column of a message, if its value differs.
     */
    fun updateColumn(messageId: Long, column: String, value: String?) {
        // column is concatenated into the SQL, so it must be a messages column name.
        val updateValues = ContentValues(1)
        updateValues.put(column, value)
        // The row is written only when the stored value differs. For null, only a non-null column
        // is cleared.
        if (value == null) {
            database.update("messages", updateValues,
                "(_id=?) AND (" + column + " NOT NULL)", arrayOf(messageId.toString()))
        } else {
            // The IS NULL branch is needed because column != ? is NULL, not true, when the column
            // is NULL.
            database.update("messages", updateValues,
                "(_id=?) AND ((" + column + "!=?) OR (" + column + " IS NULL))",
                arrayOf(messageId.toString(), value))
        }
    }

    /**
     * Update a message with transcription details in the messages table in the database.
     */
    fun saveTranscription(messageId: Long, transcriptionStatus: Int,
                          sttText: String, sttRichText: String) {
        val updateValues = ContentValues(3)
        updateValues.put("transcription_status", transcriptionStatus)
        updateValues.put("text", sttText)
        updateValues.put("rich_text", sttRichText)
        // Skips the write when the status is unchanged, so text and rich_text are not overwritten
        // then.
        database.update("messages", updateValues,
            "(_id=?)AND(transcription_status!=?)",
            arrayOf(messageId.toString(), transcriptionStatus.toString()))
    }

    /**
     * Update a message's dial_number and display_number in the database.
     */
    fun updateDialNumbers(messageId: Long, fromNumber: String?) {
        // A null or empty number clears both columns. Otherwise the same formatting as
        // insertMessage is applied.
        if (fromNumber == null || fromNumber.isEmpty()) {
            updateColumn(messageId, "dial_number", null)
            updateColumn(messageId, "display_number", null)
        } else {
            val dialNumber = adapter.formatE164(fromNumber!!)
            val displayNumber = adapter.formatForDisplay(fromNumber!!)
            updateColumn(messageId, "dial_number", dialNumber)
            updateColumn(messageId, "display_number", displayNumber)
        }
    }

}
