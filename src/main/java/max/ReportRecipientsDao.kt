/*
 * Stores and reads report recipient rows for each message in the report_recipients table. The
 * first construction builds the select query into shared companion state, and queryByMessage
 * reuses it. insertRecipient writes one row inside a transaction, formatting the number through an
 * injected formatter.
 */
package max

import org.koin.core.context.GlobalContext

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ReportRecipientsDao(@JvmField val dbAdapter: DatabaseAdapter) : KoinComponent {
    private val numberFormatter: PhoneNumberFormatter by inject()

    init {
        // The query is built once and shared by all instances
        if (!queryBuilt) {
            val query = StringBuilder("SELECT ")
            val table = DatabaseAdapter.TableRef("report_recipients")
            DatabaseAdapter.appendColumnList(query, MailboxDatabaseHelper.reportRecipientsColumns, table)
            query.append(" FROM report_recipients")
            query.append(" WHERE report_recipients.message=?")
            reportRecipientsRawQueryString = query.toString()
            queryBuilt = true
        }
    }

    @Synchronized
    fun insertRecipient(j: Long, str: String, i: Int) {
        val contentValues = ContentValues(3)
        contentValues.put("message", j)
        contentValues.put("status", i)
        // The formatter calls run inside the transaction, so if one throws, the row is never
        // committed.
        getDatabase().beginTransaction()
        try {
            if (!str.isEmpty()) {
                contentValues.put("dial_number", numberFormatter.formatE164(str))
                contentValues.put("display_number", numberFormatter.formatForDisplay(str))
            }
            getDatabase().insert("report_recipients", null, contentValues)
            getDatabase().setTransactionSuccessful()
        } finally {
            getDatabase().endTransaction()
        }
    }

    fun getDatabase(): SQLiteDatabase {
        return dbAdapter.writableDatabase
    }

    fun queryByMessage(j: Long): Cursor {
        val database = getDatabase()
        // The id is bound as text. The caller owns the returned cursor and must close it.
        return database.rawQuery(reportRecipientsRawQueryString, arrayOf(j.toString()))
    }

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    companion object {
        lateinit var reportRecipientsRawQueryString: String

        @JvmField
        var queryBuilt = false

        @JvmField
        val LOG = TaggedLogger(ReportRecipientsDao::class.java)
    }
}
