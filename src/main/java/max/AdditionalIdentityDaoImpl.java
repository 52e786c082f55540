/*
 * Reads return LiveData that Room's invalidation tracker re-queries whenever the
 * AdditionalIdentityModel table changes. replaceAll rewrites that table in one transaction, so
 * observers see either the old set or the new set, never a partial one.
 */
package max;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementation of AdditionalIdentityDao over the database that AppDatabase_Impl passes in.
 * Writes run on the caller's thread, like FavouriteDaoImpl.
 */
public final class AdditionalIdentityDaoImpl implements AdditionalIdentityDao {
    public final RoomDatabase db;

    public AdditionalIdentityDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public LiveData<List<AdditionalIdentity>> getLiveIdentities() {
        // The query is acquired once per LiveData and reused on every re-run. It has zero bind
        // arguments and is released when the Callable is finalized.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT e164Number FROM AdditionalIdentityModel", 0);
        // The table list tells the tracker which changes re-run call. false means the query is not
        // wrapped in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"AdditionalIdentityModel"}, false,
                new Callable<List<AdditionalIdentity>>() {
                    @Override
                    public List<AdditionalIdentity> call() {
                        // The cursor is closed in finally, so it is freed even if reading a row
                        // throws.
                        final Cursor cursor = DBUtil.query(db, statement, false, null);
                        try {
                            // The list is sized to the row count, so it never needs to grow while
                            // rows are added.
                            final List<AdditionalIdentity> result = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                result.add(new AdditionalIdentity(cursor.getString(0)));
                            }
                            return result;
                        } finally {
                            cursor.close();
                        }
                    }

                    @Override
                    protected void finalize() {
                        statement.release();
                    }
                });
    }

    @Override
    public void replaceAll(List<AdditionalIdentity> identities) {
        // Throws if called inside a coroutine (suspending) transaction, which this blocking write
        // cannot join.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // If an insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back the delete, so the old rows stay.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM AdditionalIdentityModel");
            final SupportSQLiteStatement insert = db.compileStatement(
                    "INSERT OR REPLACE INTO AdditionalIdentityModel (e164Number) VALUES (?)");
            try {
                for (AdditionalIdentity identity : identities) {
                    // Parameter 1 is rebound on each pass, so one compiled statement serves every
                    // identity. An empty list leaves the table empty.
                    insert.bindString(1, identity.e164Number);
                    insert.executeInsert();
                }
            } finally {
                try {
                    // A close failure is ignored so it does not hide the commit or rollback
                    // outcome.
                    insert.close();
                } catch (IOException ignored) {
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
