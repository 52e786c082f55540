package max

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

/**
 * Reads rows into ContentValues, reads booleans out of them, and holds the column indexes of the
 * message queries. [read] sets the indexes from a message cursor's own columns, so they follow
 * whatever order the query selected them in.
 */
object ContactValuesReader {
    @JvmField var MESSAGE_ID = -1
    @JvmField var CONTENT_TYPE = -1
    @JvmField var DATE = -1
    @JvmField var READ = -1
    @JvmField var PAGES = -1
    @JvmField var URGENT = -1
    @JvmField var PRIVATE = -1
    @JvmField var DURATION = -1
    @JvmField var TRANSCRIPT_STATUS = -1
    @JvmField var TRANSCRIPT = -1
    @JvmField var COLUMN_NUMBER = -1
    @JvmField var COLUMN_NUMBER_TYPE = -1
    @JvmField var COLUMN_NAME = -1

    /** Sets the message column indexes from this cursor. */
    @JvmStatic
    fun read(cursor: Cursor) {
        MESSAGE_ID = cursor.getColumnIndex("_id")
        CONTENT_TYPE = cursor.getColumnIndex("type")
        DATE = cursor.getColumnIndex("date")
        READ = cursor.getColumnIndex("read")
        PAGES = cursor.getColumnIndex("pages")
        URGENT = cursor.getColumnIndex("urgent")
        PRIVATE = cursor.getColumnIndex("private")
        DURATION = cursor.getColumnIndex("duration")
        TRANSCRIPT_STATUS = cursor.getColumnIndex("transcription_status")
        TRANSCRIPT = cursor.getColumnIndex("text")
        COLUMN_NUMBER = cursor.getColumnIndex("dial_number")
        COLUMN_NUMBER_TYPE = cursor.getColumnIndex("called_number_type")
        COLUMN_NAME = cursor.getColumnIndex("cp_contact_name")
    }

    /** The first row of the cursor, or null when it has none. The cursor is closed. */
    fun readValues(cursor: Cursor?): ContentValues? {
        if (cursor == null) return null
        cursor.use {
            if (!it.moveToFirst()) return null
            val values = ContentValues()
            DatabaseUtils.cursorRowToContentValues(it, values)
            return values
        }
    }

    /** Adds column to table in db unless the table already has a column of that name. */
    @JvmStatic
    fun ensureColumn(db: SQLiteDatabase, column: ColumnDefinition, table: ColumnTable) {
        db.rawQuery("PRAGMA table_info(" + table.name + ")", null).use {
            val nameIndex = it.getColumnIndex("name")
            while (it.moveToNext()) {
                if (it.getString(nameIndex) == column.name) return
            }
        }
        val sql = StringBuilder("ALTER TABLE ").append(table.name).append(" ADD COLUMN ")
        column.appendTo(sql)
        db.execSQL(sql.toString())
    }

    /** A missing or null value reads as [default]; numbers and "true"/"1" strings are read too. */
    fun getBoolean(values: ContentValues, key: String, default: Boolean): Boolean {
        val value = values.get(key) ?: return default
        return when (value) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            else -> value.toString() == "1" || value.toString().equals("true", ignoreCase = true)
        }
    }
}
