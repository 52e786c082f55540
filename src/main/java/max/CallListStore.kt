/*
 * Stores call list rows in the call_list SQLite table through the adapter's writable database. The
 * first instance builds a shared SELECT query in the init block, and every later instance reuses
 * it. insertEntries adds a whole set in one transaction. Before inserting a server row that is not
 * newer than the latest stored datetime, it first deletes any matching zero-duration server row.
 * getLatestDatetime reads the newest row through queryLatest.
 */
package max

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException

/**
 * A store to read and write call list entries in the database.
 */
class CallListStore(private val dbAdapter: DatabaseAdapter) {
    val database: SQLiteDatabase
        get() = dbAdapter.writableDatabase

    companion object {

        @JvmField
        val log = TaggedLogger(CallListStore::class.java)

        /**
         * Shared across instances, so only the first constructed store builds the query strings.
         */
        private var queriesInitialized = false
        private lateinit var callListRawQueryStringStart: String
        private lateinit var callListRawQueryString: String
    }

    init {
        if (!queriesInitialized) {
            val baseQueryBuilder = StringBuilder("SELECT ")
            val columnSet = DatabaseAdapter.TableRef("call_list")

            DatabaseAdapter.appendColumnList(baseQueryBuilder, MailboxDatabaseHelper.callListColumns, columnSet)

            baseQueryBuilder.append(" FROM ").append("call_list")
            callListRawQueryStringStart = baseQueryBuilder.toString()

            // Newest rows come first, and the limit is a bound parameter: queryLatest(1) returns
            // just the single most recent row.
            callListRawQueryString = "$callListRawQueryStringStart ORDER BY datetime DESC LIMIT ?"

            queriesInitialized = true
        }
    }

    @Synchronized
    fun insertEntries(valuesSet: HashSet<ContentValues>) {
        database.beginTransaction()
        try {
            for (values in valuesSet) {
                // For server-stored calls whose time is at or before the most recent entry, remove any
                // zero duration entries with the same destination, timestamp and type, so that the
                // same call isn't stored twice.
                val datetime = values.get("datetime") as Long
                // This runs once per entry inside the transaction, so it also sees rows inserted
                // earlier in the same loop.
                if (datetime <= getLatestDatetime()) {
                    val isServer = values.get("is_server") as Int
                    if (isServer == 1) {
                        removeZeroDurationDuplicate(values)
                    }
                }

                // Throwing here skips setTransactionSuccessful, so endTransaction rolls back every
                // insert from this set.
                if (database.insert("call_list", null, values) == -1L)
                    throw SQLiteDoneException("Failed to add call list entry to table")
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun queryLatest(limit: Int): Cursor? {
        return database.rawQuery(callListRawQueryString, arrayOf("$limit"))
    }

    fun getLatestDatetime(): Long {
        queryLatest(1)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val datetimeColumn = cursor.getColumnIndex("datetime")
                return cursor.getLong(datetimeColumn)
            }
        }
        // An empty table gives 0, so only entries with a datetime of 0 or less then take the
        // duplicate check.
        return 0
    }

    fun removeZeroDurationDuplicate(values: ContentValues) {
        // All four arguments are bound as strings, and is_server is fixed to 1, so only server
        // rows can be removed.
        val deleted = database.delete("call_list",
                "duration = 0 AND dn_dial"
                        + " = ? AND datetime = ? AND type = ? AND is_server = ?",
                arrayOf(values.get("dn_dial").toString(),
                        values.get("datetime").toString(),
                        values.get("type").toString(),
                        1.toString()))
        if (deleted > 0) {
            log.info("Removed duplicate rows containing call but with 0 duration: $values")
        }
    }

    fun deleteOlderThan(datetime: Long) {
        // The comparison is inclusive, so a row whose datetime equals the argument is deleted too.
        val deleted = database.delete("call_list", "datetime <= ?", arrayOf("$datetime"))
        if (deleted > 0) {
            log.info("Remove $deleted rows from before $datetime")
        }
    }
}
