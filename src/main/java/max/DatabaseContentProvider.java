/*
 * Exposes SQLite tables through Android's ContentProvider API, with subclasses supplying the
 * DatabaseHelper and the mapping from each Uri to a table name. query, insert, update and delete
 * resolve the table with getTableName, run the matching SQLiteDatabase call, and pair each
 * database fetch from the shared helper with helper.unlock() in a finally block. Most SQLite and
 * argument errors are logged or dropped rather than passed on, so callers get zero counts, a zero
 * id or a null cursor. applyBatch runs the framework's per-operation dispatch inside one
 * transaction, and call rebuilds the schema.
 */
package max;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class DatabaseContentProvider extends ContentProvider {

    public static final TaggedLogger LOG = new TaggedLogger(DatabaseContentProvider.class);
    /**
     * Assigned once in onCreate; every other method dereferences it, so none may run before
     * onCreate.
     */
    public DatabaseHelper helper;

    public abstract DatabaseHelper createHelper();

    /**
     * Called at the start of each CRUD method; an IllegalArgumentException thrown here is caught
     * and logged like a failed SQL call.
     */
    public abstract String getTableName(Uri uri);

    public final DatabaseHelper getHelper() {
        return helper;
    }
    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        if (selectionArgs != null) {
            StringBuilder b = CommonUtils.newStringBuilder(" args:");
            b.append(Arrays.toString(selectionArgs)).toString();
        }
        int deleted = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            try {
                String tableName = getTableName(uri);
                // Returns the number of rows removed; if an exception is caught, the count stays
                // 0.
                deleted = db.delete(tableName, selection, selectionArgs);
            } catch (SQLiteException e) {
                LOG.errorWithStack("Error accessing DB", e);
            } catch (IllegalArgumentException e) {
                LOG.errorWithStack("Error using DB", e);
            }
            return deleted;
        } finally {
            helper.unlock();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            String table = getTableName(uri);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
            // becomes the last path segment of the returned Uri.
            id = db.insert(table, null, contentValues);
        } catch (IllegalArgumentException e) {
            // The exception is discarded, so id stays 0 and the result is the request Uri with
            // "/0" appended.
            e.getMessage();
        } finally {
            helper.unlock();
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; returning true reports a successful start without opening the
        // database.
        helper = createHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String tableName = getTableName(uri);
            if (selectionArgs != null) {
                String arg = " args:" + Arrays.toString(selectionArgs);
            }
            long queryStart = SystemClock.elapsedRealtime();
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, sortOrder);
            StringBuilder b = new StringBuilder()
                    .append("Cursor count ")
                    .append(cursor != null ? cursor.getCount() : null)
                    .append(' ')
                    .append("found in ")
                    .append(SystemClock.elapsedRealtime() - queryStart)
                    .append("ms");
            b.toString();
            if (cursor != null) {
                Context context = getContext();
                // Registers the cursor with the resolver so observers of this Uri's changes can
                // trigger a re-query.
                cursor.setNotificationUri(context.getContentResolver(), uri);
            }
            return cursor;
        } catch (SQLiteException e) {
            LOG.errorWithStack("Error accessing DB", e);
        } catch (IllegalArgumentException e) {
            LOG.errorWithStack("Error using DB", e);
        } catch (IllegalStateException e) {
            LOG.errorWithStack("Error using DB", e);
        } finally {
            helper.unlock();
        }
        // Reached only after a caught exception; it returns whatever cursor was assigned before
        // the failure, which may be null.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        int updatedEntries = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            try {
                String tableName = getTableName(uri);
                StringBuilder builder = new StringBuilder()
                        .append("Update ")
                        .append(tableName)
                        .append(' ')
                        .append(selection);
                String a = selectionArgs != null ? " args:" + Arrays.toString(selectionArgs) : "";
                builder.append(a)
                        .append(' ')
                        .append(contentValues)
                        .toString();

                // The result is the count of rows changed, left at 0 when an exception is caught.
                updatedEntries = db.update(tableName, contentValues, selection, selectionArgs);
            } catch (SQLiteException e) {
                LOG.errorWithStack("Error accessing DB", e);
            } catch (IllegalArgumentException e) {
                LOG.errorWithStack("Error using DB", e);
            }
            return updatedEntries;
        } finally {
            helper.unlock();
        }
    }

    @Override
    public Bundle call(String method, String ignore, Bundle args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            helper.recreateSchema(db);
        } catch (SQLiteException e) {
            DatabaseHelper.LOG.errorWithStack("Error resetting DB", e);
        } finally {
            helper.unlock();
        }
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The default applyBatch applies each operation through this provider's insert, update
            // and delete, so all of them share this transaction.
            db.beginTransaction();
            try {
                ContentProviderResult[] results = super.applyBatch(operations);
                // Reached only if every operation returned; any throwable skips it, so
                // endTransaction rolls back the whole batch.
                db.setTransactionSuccessful();
                return results;
            } finally {
                db.endTransaction();
                helper.unlock();
            }
        } catch (Throwable e) {
            // Rethrows the original exception, including the checked OperationApplicationException
            // from super.applyBatch, without wrapping it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so it never fails; the RuntimeException return type lets
        // callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
