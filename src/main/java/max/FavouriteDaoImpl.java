/*
 * Maps FavouriteEntity objects to and from the SQLite table favourites through Room. It offers one
 * insert, updates and deletes that pick rows by lookupUri, groupId or jid, and reads returned as a
 * Flowable, LiveData, Maybe or Single. Each write follows one pattern: acquire a statement held in
 * a field, bind the arguments, run it inside a transaction, then end the transaction and release
 * the statement. Each read first acquires a pooled RoomSQLiteQuery and binds it, then wraps a
 * Callable that runs it, walks the cursor and rebuilds entities column by column. The Callable
 * goes into a deferred source instead of running when the method is called. All of these share the
 * single RoomDatabase given to the constructor.
 */
package max;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.flowable.FlowableCreate;
import io.reactivex.internal.operators.flowable.FlowableFlatMapMaybe;
import io.reactivex.internal.operators.flowable.FlowableUnsubscribeOn;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Statements and the adapter are created once in the constructor and reused for the life of the
 * object. Each write method acquires its statement and releases it afterwards, so repeated calls
 * can reuse the compiled SQL.
 */
public final class FavouriteDaoImpl implements FavouriteDao {
    /**
     * The database that every statement and query runs against. It also supplies the query
     * executor for the Flowable read and the invalidation tracker for the LiveData read.
     */
    public final RoomDatabase db;
    /**
     * Builds and binds the INSERT for one entity. Only insert uses it.
     */
    public final EntityInsertionAdapter<FavouriteEntity> insertionAdapter;
    /**
     * Deletes rows whose lookupUri equals the single bound argument. SQL equality is never true
     * against NULL, so binding null removes nothing.
     */
    public final SharedSQLiteStatement deleteByLookupUriStatement;
    /**
     * Deletes rows by groupId. As with lookupUri, a NULL argument matches no row.
     */
    public final SharedSQLiteStatement deleteByGroupIdStatement;
    /**
     * Sets contactId from argument 1 on rows whose lookupUri equals argument 2.
     */
    public final SharedSQLiteStatement updateContactIdStatement;
    /**
     * Rewrites lookupUri itself. Argument 1 is the new value and argument 2 is the value to match.
     */
    public final SharedSQLiteStatement updateLookupUriStatement;
    /**
     * Sets presence_level from argument 1 on rows whose jid equals argument 2.
     */
    public final SharedSQLiteStatement updatePresenceLevelStatement;
    /**
     * Sets jid from argument 1 on rows whose lookupUri equals argument 2.
     */
    public final SharedSQLiteStatement updateJidStatement;
    /**
     * Sets name from argument 1 on rows whose lookupUri equals argument 2.
     */
    public final SharedSQLiteStatement updateNameStatement;
    /**
     * Sets group_name from argument 1 on rows whose groupId equals argument 2.
     */
    public final SharedSQLiteStatement updateGroupNameStatement;
    /**
     * Empties the whole table and takes no arguments.
     */
    public final SharedSQLiteStatement deleteAllStatement;
    
    /**
     * The anonymous subclasses below supply only SQL text, plus binding for the insert. Room
     * compiles each statement when it is first acquired, not here, so constructing this object
     * does not touch the database.
     */
    public FavouriteDaoImpl(RoomDatabase __db) {
        super();
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<FavouriteEntity>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a constraint violation, such as an id that already exists,
                // fail the statement with an exception instead of replacing the row. The nullif(?,
                // 0) wrapper turns an id of 0 into NULL, so an entity that was never stored leaves
                // its key to the table rather than writing 0. Example: id 0 is inserted as NULL,
                // while id 7 is inserted as 7 and aborts if row 7 already exists.
                return "INSERT OR ABORT INTO `favourites` (`id`,`name`,`contactId`,`presence`,`lookupUri`,`jid`,`isGroupContact`,`group_name`,`groupId`,`presence_level`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }
            
            @Override
            public void bind(SupportSQLiteStatement stmt, FavouriteEntity entity) {
                // Parameter indexes follow the column list in createQuery one for one, starting at
                // 1. The id field is a primitive, so it is always bound, and the value 0 is turned
                // into NULL by the SQL.
                stmt.bindLong(1, entity.id);
                // Each nullable field takes bindNull instead of a value. A null in the entity
                // therefore becomes NULL in the row, and the read methods turn it back into null.
                if (entity.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.name);
                }
                if (entity.contactId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, entity.contactId);
                }
                if (entity.presence == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.presence);
                }
                if (entity.lookupUri == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.lookupUri);
                }
                if (entity.jid == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.jid);
                }
                // The boolean is stored as 1 or 0. The reads below turn it back with != 0.
                final int _tmp = entity.isGroupContact ? 1 : 0;
                stmt.bindLong(7, _tmp);
                if (entity.groupName == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.groupName);
                }
                if (entity.groupId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, entity.groupId);
                }
                // presenceLevel is an Integer. bindLong widens it to long, and a null field stores
                // NULL.
                if (entity.presenceLevel == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, entity.presenceLevel);
                }
            }
        };
        this.deleteByLookupUriStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM favourites WHERE lookupUri = ?";
                return _query;
            }
        };
        this.deleteByGroupIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM favourites WHERE groupId = ?";
                return _query;
            }
        };
        this.updateContactIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE favourites SET contactId = ? WHERE lookupUri = ?";
                return _query;
            }
        };
        this.updateLookupUriStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE favourites SET lookupUri = ? WHERE lookupUri = ?";
                return _query;
            }
        };
        this.updatePresenceLevelStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE favourites SET presence_level = ? WHERE jid = ?";
                return _query;
            }
        };
        this.updateJidStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE favourites SET jid = ? WHERE lookupUri = ?";
                return _query;
            }
        };
        this.updateNameStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE favourites SET name = ? WHERE lookupUri = ?";
                return _query;
            }
        };
        this.updateGroupNameStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE favourites SET group_name = ? WHERE groupId = ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM favourites";
                return _query;
            }
        };
    }
    
    @Override
    public void insert(final FavouriteEntity fk) {
        // Room's check that rejects this blocking call while a suspending transaction is open on
        // the database.
        db.assertNotSuspendingTransaction();
        // The insert runs inside a transaction. If insertionAdapter.insert throws, for example on
        // an aborted constraint, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back before the exception leaves the method.
        db.beginTransaction();
        try {
            insertionAdapter.insert(fk);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    @Override
    public void deleteByLookupUri(final String uri) {
        db.assertNotSuspendingTransaction();
        // The statement is acquired before binding. Argument 1 is its only placeholder.
        final SupportSQLiteStatement _stmt = deleteByLookupUriStatement.acquire();
        if (uri == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, uri);
        }
        // Binding is done before the transaction opens. If the delete throws, the finally block
        // still ends the transaction, which rolls it back, and then releases the statement. The
        // statement therefore goes back even on failure.
        db.beginTransaction();
        try {
            // The count of affected rows from executeUpdateDelete is dropped, so callers cannot
            // tell whether any row matched.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteByLookupUriStatement.release(_stmt);
        }
    }
    
    @Override
    public void deleteByGroupId(final Long gId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByGroupIdStatement.acquire();
        // A null gId binds NULL, and since groupId = NULL is never true, nothing is deleted.
        if (gId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, gId);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteByGroupIdStatement.release(_stmt);
        }
    }
    
    @Override
    public void updateContactId(final String lookupUri, final long contactId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateContactIdStatement.acquire();
        // contactId is a primitive, so only lookupUri can be NULL. Binding follows the SQL: the
        // value first, then the key.
        _stmt.bindLong(1, contactId);
        if (lookupUri == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, lookupUri);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateContactIdStatement.release(_stmt);
        }
    }
    
    @Override
    public void updateLookupUri(final String oldUri, final String newUri) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateLookupUriStatement.acquire();
        // The SET value comes first in the SQL, so newUri goes to slot 1 and oldUri to slot 2, the
        // reverse of the parameter order. Example: updateLookupUri("a", "b") changes every row
        // whose lookupUri is "a" to "b". A null oldUri matches no row.
        if (newUri == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, newUri);
        }
        if (oldUri == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, oldUri);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateLookupUriStatement.release(_stmt);
        }
    }
    
    @Override
    public void updatePresenceLevel(final Integer level, final String jid) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updatePresenceLevelStatement.acquire();
        // A null level clears presence_level to NULL in every row matched by jid.
        if (level == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, level);
        }
        if (jid == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, jid);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updatePresenceLevelStatement.release(_stmt);
        }
    }
    
    @Override
    public void updateJid(final String lookupUri, final String jid) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateJidStatement.acquire();
        // jid is the second method parameter but binds to slot 1, because SET comes before WHERE
        // in the SQL.
        if (jid == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, jid);
        }
        if (lookupUri == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, lookupUri);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateJidStatement.release(_stmt);
        }
    }
    
    @Override
    public void updateName(final String name, final String lookupUri) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateNameStatement.acquire();
        // A null name writes NULL into the matched rows. A null lookupUri matches none.
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        if (lookupUri == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, lookupUri);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateNameStatement.release(_stmt);
        }
    }
    
    @Override
    public void updateGroupName(final String groupName, final Long gId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateGroupNameStatement.acquire();
        // groupName fills slot 1 and gId slot 2. A null gId matches no row, so nothing changes.
        if (groupName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, groupName);
        }
        if (gId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindLong(2, gId);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateGroupNameStatement.release(_stmt);
        }
    }
    
    @Override
    public void deleteAll() {
        db.assertNotSuspendingTransaction();
        // Nothing is bound here. The statement is still acquired and released so the compiled SQL
        // is reused like the others.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        db.beginTransaction();
        try {
            // Running inside the transaction means an exception during the delete rolls it back
            // instead of leaving part of the table gone.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }
    
    @Override
    public Flowable<List<FavouriteEntity>> getAllFlowable() {
        final String _sql = "SELECT * FROM favourites";
        // The query has no placeholders, so the pooled statement is acquired with 0 bind slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table whose changes the Flowable follows, passed to the on-subscribe object below.
        final String[] _tableNames = new String[] {"favourites"};
        // The Callable can be called many times. Each call runs the same statement again and opens
        // a fresh cursor, so every emission reflects the table at that moment.
        final Callable<List<FavouriteEntity>> _callable = new Callable<List<FavouriteEntity>>() {
            @Override
            public List<FavouriteEntity> call() throws Exception {
                // false means the cursor is used as returned, without being copied into memory
                // first. No cancellation signal is passed.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run. getColumnIndexOrThrow
                    // throws if any column is missing, so the read fails rather than building
                    // partial entities.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
                    final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
                    final int _cursorIndexOfLookupUri = CursorUtil.getColumnIndexOrThrow(_cursor, "lookupUri");
                    final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
                    final int _cursorIndexOfIsGroupContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroupContact");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfPresenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_level");
                    // getCount presizes the list. An empty table yields an empty list, never null.
                    final List<FavouriteEntity> _result = new ArrayList<FavouriteEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FavouriteEntity _item;
                        final String _tmpName;
                        // Text columns are read with getString, which gives null for a NULL value.
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final Long _tmpContactId;
                        // Numeric nullable columns test isNull first, because getLong would turn
                        // NULL into 0. Example: a row with no contactId yields null here, not 0.
                        if (_cursor.isNull(_cursorIndexOfContactId)) {
                            _tmpContactId = null;
                        } else {
                            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
                        }
                        final String _tmpPresence;
                        _tmpPresence = _cursor.getString(_cursorIndexOfPresence);
                        final String _tmpLookupUri;
                        _tmpLookupUri = _cursor.getString(_cursorIndexOfLookupUri);
                        final String _tmpJid;
                        _tmpJid = _cursor.getString(_cursorIndexOfJid);
                        final boolean _tmpIsGroupContact;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsGroupContact);
                        // Any nonzero stored value reads as true, so both 1 and 2 give true.
                        _tmpIsGroupContact = _tmp != 0;
                        final String _tmpGroupName;
                        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        final Long _tmpGroupId;
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        final Integer _tmpPresenceLevel;
                        if (_cursor.isNull(_cursorIndexOfPresenceLevel)) {
                            _tmpPresenceLevel = null;
                        } else {
                            _tmpPresenceLevel = _cursor.getInt(_cursorIndexOfPresenceLevel);
                        }
                        // id is not a constructor argument, so it is set on the built entity
                        // afterwards.
                        _item = new FavouriteEntity(_tmpName,_tmpContactId,_tmpPresence,_tmpLookupUri,_tmpJid,_tmpIsGroupContact,_tmpGroupName,_tmpGroupId,_tmpPresenceLevel);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally, even when reading a row throws.
                    _cursor.close();
                }
            }
            
            @Override
            public void finalize() {
                // The pooled statement is returned only when the Callable is garbage collected.
                // The Callable keeps using the statement on every run for as long as the stream
                // holds it.
                _statement.release();
            }
        };
        // Unused static reads, kept so that the classes get initialised
        final Object nothing = RxRoom.NOTHING;
        // Room's query executor backs the scheduler used for subscribing, unsubscribing and
        // observing, so the query work leaves the caller's thread.
        final Executor executor = db.getQueryExecutor();
        final Scheduler defaultScheduler = Schedulers.computation();
        // false makes the scheduler's tasks non-interruptible, so disposal does not interrupt a
        // query already running.
        final ExecutorScheduler scheduler = new ExecutorScheduler(executor, false);
        // A Maybe over the query Callable. Each subscription to it calls the Callable again.
        final MaybeFromCallable maybe = new MaybeFromCallable<>(_callable);
        // The on-subscribe object is given the table names and the database. FlowableCreate with
        // LATEST keeps only the newest pending signal when the consumer falls behind, instead of
        // buffering all of them.
        final InvalidationFlowableOnSubscribe onSubscribe = new InvalidationFlowableOnSubscribe(_tableNames, db);
        final BackpressureStrategy strategy = BackpressureStrategy.LATEST;
        final int bufferSize = Flowable.bufferSize();
        // subscribeOn moves the subscription work onto the executor-backed scheduler.
        final Flowable subscribed = new FlowableCreate<>(onSubscribe, strategy).subscribeOn(scheduler);
        // unsubscribeOn runs disposal on the same scheduler, and observeOn hands each upstream
        // signal to that scheduler before it reaches the mapper.
        final Flowable observed = new FlowableUnsubscribeOn<>(subscribed, scheduler).observeOn(scheduler);
        // The mapper is built from the query Maybe. flatMapMaybe passes each upstream item through
        // it and emits every item the resulting Maybe produces.
        final MaybeSourceFunction mapper = new MaybeSourceFunction(maybe);
        // Checks that the concurrency limit passed below is positive. Integer.MAX_VALUE places no
        // cap on inner sources running at once.
        ObjectHelper.verifyPositive(Integer.MAX_VALUE, "maxConcurrency");
        // delayErrors is false, so the first error from the query ends the stream at once.
        return new FlowableFlatMapMaybe<>(observed, mapper, false, Integer.MAX_VALUE);
    }
    
    @Override
    public LiveData<List<FavouriteEntity>> getAllLiveData() {
        final String _sql = "SELECT * FROM favourites";
        // Same zero-argument pooled query as the Flowable read. The LiveData holds it through the
        // Callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's invalidation tracker owns the LiveData. It runs the Callable while the LiveData
        // is observed and again when favourites changes. false means the query is not wrapped in a
        // transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"favourites"}, false, new Callable<List<FavouriteEntity>>() {
            @Override
            public List<FavouriteEntity> call() throws Exception {
                // Each run reuses the bound statement and opens a new cursor, closed in the
                // finally below.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
                    final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
                    final int _cursorIndexOfLookupUri = CursorUtil.getColumnIndexOrThrow(_cursor, "lookupUri");
                    final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
                    final int _cursorIndexOfIsGroupContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroupContact");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfPresenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_level");
                    // An empty table gives an empty list, which is what observers receive.
                    final List<FavouriteEntity> _result = new ArrayList<FavouriteEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FavouriteEntity _item;
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final Long _tmpContactId;
                        // isNull is checked so a missing contactId stays null rather than becoming
                        // 0.
                        if (_cursor.isNull(_cursorIndexOfContactId)) {
                            _tmpContactId = null;
                        } else {
                            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
                        }
                        final String _tmpPresence;
                        _tmpPresence = _cursor.getString(_cursorIndexOfPresence);
                        final String _tmpLookupUri;
                        _tmpLookupUri = _cursor.getString(_cursorIndexOfLookupUri);
                        final String _tmpJid;
                        _tmpJid = _cursor.getString(_cursorIndexOfJid);
                        final boolean _tmpIsGroupContact;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsGroupContact);
                        // Nonzero means true, matching the 1/0 written by insert.
                        _tmpIsGroupContact = _tmp != 0;
                        final String _tmpGroupName;
                        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        final Long _tmpGroupId;
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        final Integer _tmpPresenceLevel;
                        if (_cursor.isNull(_cursorIndexOfPresenceLevel)) {
                            _tmpPresenceLevel = null;
                        } else {
                            _tmpPresenceLevel = _cursor.getInt(_cursorIndexOfPresenceLevel);
                        }
                        _item = new FavouriteEntity(_tmpName,_tmpContactId,_tmpPresence,_tmpLookupUri,_tmpJid,_tmpIsGroupContact,_tmpGroupName,_tmpGroupId,_tmpPresenceLevel);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        // id comes from the cursor after construction because the constructor does
                        // not take it.
                        _item.id = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            
            @Override
            public void finalize() {
                // Returns the pooled statement once the Callable, and with it the LiveData's
                // query, is no longer reachable.
                _statement.release();
            }
        });
    }
    
    @Override
    public Maybe<FavouriteEntity> getByLookupUri(final String uri) {
        final String _sql = "SELECT * FROM favourites WHERE lookupUri = ?";
        // One bind slot for the single placeholder. The value is bound now, at call time, so every
        // subscription to the returned Maybe queries the same uri.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, uri);
        final Callable<FavouriteEntity> _callable = new Callable<FavouriteEntity>() {
            @Override
            public FavouriteEntity call() throws Exception {
                // The query runs on whatever thread subscribes, since no scheduler is applied
                // here.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
                    final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
                    final int _cursorIndexOfLookupUri = CursorUtil.getColumnIndexOrThrow(_cursor, "lookupUri");
                    final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
                    final int _cursorIndexOfIsGroupContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroupContact");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfPresenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_level");
                    final FavouriteEntity _result;
                    // Only the first matching row is read. Any further rows are ignored, and with
                    // none the result is null.
                    if(_cursor.moveToFirst()) {
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final Long _tmpContactId;
                        // Nullable numeric columns are checked with isNull so NULL is not read as
                        // 0.
                        if (_cursor.isNull(_cursorIndexOfContactId)) {
                            _tmpContactId = null;
                        } else {
                            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
                        }
                        final String _tmpPresence;
                        _tmpPresence = _cursor.getString(_cursorIndexOfPresence);
                        final String _tmpLookupUri;
                        _tmpLookupUri = _cursor.getString(_cursorIndexOfLookupUri);
                        final String _tmpJid;
                        _tmpJid = _cursor.getString(_cursorIndexOfJid);
                        final boolean _tmpIsGroupContact;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsGroupContact);
                        _tmpIsGroupContact = _tmp != 0;
                        final String _tmpGroupName;
                        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        final Long _tmpGroupId;
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        final Integer _tmpPresenceLevel;
                        if (_cursor.isNull(_cursorIndexOfPresenceLevel)) {
                            _tmpPresenceLevel = null;
                        } else {
                            _tmpPresenceLevel = _cursor.getInt(_cursorIndexOfPresenceLevel);
                        }
                        _result = new FavouriteEntity(_tmpName,_tmpContactId,_tmpPresence,_tmpLookupUri,_tmpJid,_tmpIsGroupContact,_tmpGroupName,_tmpGroupId,_tmpPresenceLevel);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        // id is set after construction, as in the list reads.
                        _result.id = _tmpId;
                    } else {
                        // A null return makes MaybeFromCallable complete empty instead of
                        // emitting. A lookupUri with no row therefore yields no item and no error.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            
            @Override
            public void finalize() {
                // Releases the pooled statement when the Callable is collected, not after each
                // run, because the Maybe can be subscribed more than once.
                _statement.release();
            }
        };
        // Nothing runs until the Maybe is subscribed, and each subscription runs the query again.
        return new MaybeFromCallable<>(_callable);
    }
    
    @Override
    public Maybe<FavouriteEntity> getByGroupId(final Long gId) {
        final String _sql = "SELECT * FROM favourites WHERE groupId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null gId binds NULL. groupId = NULL matches no row, so the Maybe completes empty.
        if (gId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, gId);
        }
        final Callable<FavouriteEntity> _callable = new Callable<FavouriteEntity>() {
            @Override
            public FavouriteEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
                    final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
                    final int _cursorIndexOfLookupUri = CursorUtil.getColumnIndexOrThrow(_cursor, "lookupUri");
                    final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
                    final int _cursorIndexOfIsGroupContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroupContact");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfPresenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_level");
                    final FavouriteEntity _result;
                    // The first matching row wins. With no match the Maybe completes empty.
                    if(_cursor.moveToFirst()) {
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final Long _tmpContactId;
                        if (_cursor.isNull(_cursorIndexOfContactId)) {
                            _tmpContactId = null;
                        } else {
                            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
                        }
                        final String _tmpPresence;
                        _tmpPresence = _cursor.getString(_cursorIndexOfPresence);
                        final String _tmpLookupUri;
                        _tmpLookupUri = _cursor.getString(_cursorIndexOfLookupUri);
                        final String _tmpJid;
                        _tmpJid = _cursor.getString(_cursorIndexOfJid);
                        final boolean _tmpIsGroupContact;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsGroupContact);
                        _tmpIsGroupContact = _tmp != 0;
                        final String _tmpGroupName;
                        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        final Long _tmpGroupId;
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        final Integer _tmpPresenceLevel;
                        if (_cursor.isNull(_cursorIndexOfPresenceLevel)) {
                            _tmpPresenceLevel = null;
                        } else {
                            _tmpPresenceLevel = _cursor.getInt(_cursorIndexOfPresenceLevel);
                        }
                        // All nullable columns were read with null checks, so a group row without
                        // a contactId keeps null there.
                        _result = new FavouriteEntity(_tmpName,_tmpContactId,_tmpPresence,_tmpLookupUri,_tmpJid,_tmpIsGroupContact,_tmpGroupName,_tmpGroupId,_tmpPresenceLevel);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.id = _tmpId;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            
            @Override
            public void finalize() {
                _statement.release();
            }
        };
        // Deferred like the other Maybe reads: the query runs on each subscription, on the
        // subscribing thread.
        return new MaybeFromCallable<>(_callable);
    }
    
    @Override
    public Maybe<FavouriteEntity> getByJid(final String jid) {
        final String _sql = "SELECT * FROM favourites WHERE jid = ?";
        // One slot for jid, bound at call time and reused by every subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, jid);
        final Callable<FavouriteEntity> _callable = new Callable<FavouriteEntity>() {
            @Override
            public FavouriteEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
                    final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
                    final int _cursorIndexOfLookupUri = CursorUtil.getColumnIndexOrThrow(_cursor, "lookupUri");
                    final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
                    final int _cursorIndexOfIsGroupContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroupContact");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfPresenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_level");
                    final FavouriteEntity _result;
                    // Only the first row with this jid is used, and none gives null.
                    if(_cursor.moveToFirst()) {
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final Long _tmpContactId;
                        if (_cursor.isNull(_cursorIndexOfContactId)) {
                            _tmpContactId = null;
                        } else {
                            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
                        }
                        final String _tmpPresence;
                        _tmpPresence = _cursor.getString(_cursorIndexOfPresence);
                        final String _tmpLookupUri;
                        _tmpLookupUri = _cursor.getString(_cursorIndexOfLookupUri);
                        final String _tmpJid;
                        _tmpJid = _cursor.getString(_cursorIndexOfJid);
                        final boolean _tmpIsGroupContact;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsGroupContact);
                        _tmpIsGroupContact = _tmp != 0;
                        final String _tmpGroupName;
                        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        final Long _tmpGroupId;
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        final Integer _tmpPresenceLevel;
                        if (_cursor.isNull(_cursorIndexOfPresenceLevel)) {
                            _tmpPresenceLevel = null;
                        } else {
                            _tmpPresenceLevel = _cursor.getInt(_cursorIndexOfPresenceLevel);
                        }
                        _result = new FavouriteEntity(_tmpName,_tmpContactId,_tmpPresence,_tmpLookupUri,_tmpJid,_tmpIsGroupContact,_tmpGroupName,_tmpGroupId,_tmpPresenceLevel);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.id = _tmpId;
                    } else {
                        // null leads MaybeFromCallable to complete without an item.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            
            @Override
            public void finalize() {
                _statement.release();
            }
        };
        // Each subscription reruns the jid query on the subscribing thread.
        return new MaybeFromCallable<>(_callable);
    }
    
    @Override
    public Single<List<FavouriteEntity>> getAll() {
        final String _sql = "SELECT * FROM favourites";
        // Zero bind slots, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Unused static read, kept so that the class gets initialised
        final Object nothing = RxRoom.NOTHING;
        // SingleCreate keeps the wrapped Callable unused until the Single is subscribed. No
        // scheduler is applied here, so the thread is chosen by the caller.
        return new SingleCreate<>(new CallableSingleOnSubscribe(new Callable<List<FavouriteEntity>>() {
            @Override
            public List<FavouriteEntity> call() throws Exception {
                // Each run opens a fresh cursor on the same pooled statement.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
                    final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
                    final int _cursorIndexOfLookupUri = CursorUtil.getColumnIndexOrThrow(_cursor, "lookupUri");
                    final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
                    final int _cursorIndexOfIsGroupContact = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroupContact");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfPresenceLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "presence_level");
                    // The list is presized from the row count. An empty table produces an empty
                    // list, so the Single still has a value.
                    final List<FavouriteEntity> _result = new ArrayList<FavouriteEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FavouriteEntity _item;
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final Long _tmpContactId;
                        // The isNull check keeps NULL contactIds as null instead of 0.
                        if (_cursor.isNull(_cursorIndexOfContactId)) {
                            _tmpContactId = null;
                        } else {
                            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
                        }
                        final String _tmpPresence;
                        _tmpPresence = _cursor.getString(_cursorIndexOfPresence);
                        final String _tmpLookupUri;
                        _tmpLookupUri = _cursor.getString(_cursorIndexOfLookupUri);
                        final String _tmpJid;
                        _tmpJid = _cursor.getString(_cursorIndexOfJid);
                        final boolean _tmpIsGroupContact;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsGroupContact);
                        // Nonzero reads as true.
                        _tmpIsGroupContact = _tmp != 0;
                        final String _tmpGroupName;
                        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        final Long _tmpGroupId;
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        final Integer _tmpPresenceLevel;
                        if (_cursor.isNull(_cursorIndexOfPresenceLevel)) {
                            _tmpPresenceLevel = null;
                        } else {
                            _tmpPresenceLevel = _cursor.getInt(_cursorIndexOfPresenceLevel);
                        }
                        _item = new FavouriteEntity(_tmpName,_tmpContactId,_tmpPresence,_tmpLookupUri,_tmpJid,_tmpIsGroupContact,_tmpGroupName,_tmpGroupId,_tmpPresenceLevel);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        // id is set from the cursor once the entity is built.
                        _item.id = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even if mapping a row throws.
                    _cursor.close();
                }
            }
            
            @Override
            public void finalize() {
                // The pooled statement goes back only once the Callable is collected, because the
                // Single may be subscribed repeatedly.
                _statement.release();
            }
        }));
    }
}
