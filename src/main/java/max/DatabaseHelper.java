package max;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantLock;

/*
 * A wrapper around SQLiteOpenHelper that holds a lock around database access. Getting a readable
 * or writable database takes the lock and unlock releases it. The lock is reentrant, so it can be
 * taken many times as long as unlock is called an equal number of times.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * Logger tagged with this class.
   */
  public static final TaggedLogger LOG = new TaggedLogger(DatabaseHelper.class);

  public final ReentrantLock lock = new ReentrantLock();

  public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    // The factory argument is never passed on, so the superclass always gets a null cursor
    // factory.
    super(context, name, null, version);
  }

  /*
   * A helper to release the lock on the database.
   */
  public final void unlock() {
    // Read the queue length while still holding the lock; once it is released another thread may
    // take it and the count changes.
    int queuedThreads = lock.getQueueLength();

    // Throws IllegalMonitorStateException unless the calling thread holds the lock, so each call
    // must match an earlier get*Database call on the same thread.
    lock.unlock();

    lock.getHoldCount();
    if (queuedThreads > 0) {
      String queuedSuffix = " with " + queuedThreads + " queued";
    }
  }

  public abstract void createSchema(SQLiteDatabase db);

  /*
   * Creates the schema and then runs onCreate.
   */
  public final void recreateSchema(SQLiteDatabase db) {
    // createSchema runs first, so onCreate works on a database that already has the schema.
    createSchema(db);
    onCreate(db);
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    lock.getHoldCount();
    // The lock stays held after this returns; the caller must call unlock once for each call.
    lock.lock();
    lock.getHoldCount();
    return super.getReadableDatabase();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    lock.getHoldCount();
    // The lock stays held after this returns; the caller must call unlock once for each call.
    lock.lock();
    lock.getHoldCount();
    return super.getWritableDatabase();
  }
}
