/*
 * Schema migration that adds an extras blob column to transport_contexts and moves its unique
 * index to cover backend name, priority and extras together.
 */
package max;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class TransportContextsMigration implements SchemaManager.Migration {
    public static final TransportContextsMigration INSTANCE = new TransportContextsMigration();

    @Override
    public void upgrade(SQLiteDatabase sQLiteDatabase) {
        List<SchemaManager.Migration> migrations = SchemaManager.n;
        String str = "ALTER TABLE transport_contexts ADD COLUMN extras BLOB";
        // Existing rows get NULL in extras, because the column is added without a default.
        sQLiteDatabase.execSQL(str);
        String str2 = "CREATE UNIQUE INDEX contexts_backend_priority_extras on transport_contexts(backend_name, priority, extras)";
        sQLiteDatabase.execSQL(str2);
        sQLiteDatabase.execSQL("DROP INDEX contexts_backend_priority");
    }
}
