/*
 * Builds two table definitions with ColumnTable and its column classes, then runs their generated
 * SQL against an in-memory SQLite database. The test checks that the created tables keep column
 * defaults, enforce case-insensitive uniqueness and a required foreign key, and remove a mailbox's
 * messages when the mailbox is deleted. It also checks that the drop statement can run twice.
 */
package max;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColumnTableTest {

    @Test
    public void createdTablesKeepDefaultsUniquenessAndCascade() {
        TextColumn number = new TextColumn("number");
        number.unique = true;
        // Turning off case sensitivity is what makes "abc" collide with the stored "ABC" further
        // down.
        number.caseSensitive = false;
        ColumnTable mailboxes = new ColumnTable("mailboxes")
                .addColumn(new IdColumnDefinition("_id"))
                .addColumn(number)
                .addColumn(new TextColumn("notify_sound", "it's"))
                .addColumn(new BooleanColumnDefinition("show_stt", true))
                .addColumn(new IntColumnDefinition("notify_when", 1));
        ForeignKeyConstraint mailboxId = new ForeignKeyConstraint("mailbox_id", "mailboxes");
        mailboxId.notNull = true;
        // Of the two message columns, only mailbox_id is expected back from getFlaggedColumnNames,
        // so the id column must not count as flagged.
        mailboxId.primaryKey = true;
        ColumnTable messages = new ColumnTable("messages")
                .addColumn(new IdColumnDefinition("_id"))
                .addColumn(mailboxId);
        assertArrayEquals(new String[] {"mailbox_id"}, messages.getFlaggedColumnNames());

        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.execSQL(mailboxes.createSql());
        db.execSQL(messages.createSql());

        ContentValues mailbox = new ContentValues();
        mailbox.put("number", "ABC");
        // Only number is given, so the other three columns must take their declared defaults, with
        // the boolean true read back as integer 1.
        long id = db.insert("mailboxes", null, mailbox);
        try (Cursor c = db.rawQuery("SELECT notify_sound, show_stt, notify_when FROM mailboxes", null)) {
            c.moveToFirst();
            assertEquals("it's", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(1, c.getInt(2));
        }
        mailbox.put("number", "abc");
        // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than throwing.
        assertEquals(-1, db.insert("mailboxes", null, mailbox));

        ContentValues message = new ContentValues();
        // The test expects a message with no mailbox_id to be refused.
        assertEquals(-1, db.insert("messages", null, message));
        message.put("mailbox_id", id);
        db.insert("messages", null, message);
        db.delete("mailboxes", null, null);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "messages"));

        db.execSQL(messages.dropSql());
        // The second drop runs on a table that no longer exists and must not throw, so dropSql has
        // to guard against a missing table.
        db.execSQL(messages.dropSql());
    }
}
