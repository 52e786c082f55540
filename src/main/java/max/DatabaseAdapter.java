package max;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The mailbox database (mailbox.db, laid out by MailboxDatabaseHelper): opens it, reads and
 * writes the mailboxes table, and holds the compiled statements the message stores share.
 * The cached statements belong to the open connection, so closing the adapter drops them and the
 * stores compile them again on next use.
 */
public final class DatabaseAdapter implements Closeable {
    public static final TaggedLogger LOG = new TaggedLogger(DatabaseAdapter.class);

    public final Context context;

    /** Database work launched for this adapter runs here, off the main thread. */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    public final MailboxDatabaseHelper helper;
    private SQLiteDatabase db;

    public SQLiteStatement unreadCountStatement;
    public SQLiteStatement setReadStatement;
    public SQLiteStatement findMessageIdStatement;

    public DatabaseAdapter(Context context) {
        this.context = context;
        this.helper = new MailboxDatabaseHelper(context);
    }

    /** Opens the database for reading and writing, if it is not open already. */
    public synchronized DatabaseAdapter open() {
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        return this;
    }

    /** The open database, opening it first when needed. */
    public synchronized SQLiteDatabase getWritableDatabase() {
        return open().db;
    }

    /**
     * Releases the compiled statements. The engine shares one adapter among its parts (see
     * AppContext.getDatabaseAdapter), so the database itself stays open for the others' reads.
     */
    @Override
    public synchronized void close() {
        closeStatement(unreadCountStatement);
        closeStatement(setReadStatement);
        closeStatement(findMessageIdStatement);
        unreadCountStatement = null;
        setReadStatement = null;
        findMessageIdStatement = null;
    }

    private static void closeStatement(SQLiteStatement statement) {
        if (statement != null) {
            statement.close();
        }
    }

    /** Every mailbox row, oldest first. The caller closes the cursor. */
    public Cursor queryMailboxes() {
        return getWritableDatabase().query("mailboxes", null, null, null, null, null, "_id");
    }

    /** The values of the first mailbox row, or null when there is none. */
    public ContentValues getMailboxValues() {
        return ContactValuesReader.INSTANCE.readValues(queryMailboxes());
    }

    /** The mailbox row for number, or null when there is none. */
    public ContentValues findMailbox(String number) {
        return ContactValuesReader.INSTANCE.readValues(getWritableDatabase().query(
                "mailboxes", null, "number=?", new String[] { number }, null, null, null));
    }

    /**
     * Writes values to the mailbox row. The app keeps one mailbox, so every row of the table is
     * updated.
     */
    public void updateMailbox(ContentValues values) {
        getWritableDatabase().update("mailboxes", values, null, null);
    }

    /**
     * Deletes every mailbox. Their messages and report recipients go with them (the foreign keys
     * cascade).
     */
    public void clearMailboxes(String reason) {
        LOG.info("Clear mailboxes: " + reason);
        getWritableDatabase().delete("mailboxes", null, null);
    }

    /**
     * Appends the columns to sb as a comma-separated list, each qualified by the table, for
     * example "messages._id,messages.type".
     */
    public static void appendColumnList(StringBuilder sb, String[] columns, TableRef table) {
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(table.name).append('.').append(columns[i]);
        }
    }

    /** A table whose name qualifies column names in a query. */
    public static final class TableRef {
        public final String name;

        public TableRef(String name) {
            this.name = name;
        }
    }
}
