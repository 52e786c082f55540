package max

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * The database behind ContactsProvider: the background (business group) contacts table and its
 * indexes, as ContactsTableContract defines them.
 */
class ContactsDatabaseHelper(context: Context) : DatabaseHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        createSchema(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        log.info("Upgrade contacts DB from $oldVersion to $newVersion")
        // The table is a cache of the business directory, so it is rebuilt rather than migrated.
        createSchema(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        createSchema(db)
    }

    /**
     * Drops the table (and with it its indexes) and creates it again, empty.
     */
    override fun createSchema(db: SQLiteDatabase) {
        log.info("Create contacts DB")
        db.execSQL(ContactsTableContract.contactsTable.dropSql())
        db.execSQL(ContactsTableContract.contactsTable.createSql())
        db.execSQL(ContactsTableContract.contactByE164NumberIndex.toSql())
        db.execSQL(ContactsTableContract.contactByDisplayNameIndex.toSql())
    }

    companion object {
        private val log = TaggedLogger(ContactsDatabaseHelper::class.java)

        private const val DB_NAME = "contacts.db"
        private const val DB_VERSION = 1
    }
}
