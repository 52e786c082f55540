/*
 * Contract for stored call list entries: reads, limited reads, row inserts, deleting all, and
 * transaction control.
 */
package max;

import android.content.ContentValues;

import java.util.List;

public interface CallListDao {
    void beginTransaction();

    void commit();

    void deleteAll();

    void endTransaction();

    List<CallListEntry> getAll();

    List<CallListEntry> getLimited(int limit);

    void insert(ContentValues contentValues);

    void rollback();
}
