/*
 * Defines the concrete database behind AppDatabase. It builds the SQLite open helper that creates,
 * checks and opens three tables (AdditionalIdentityModel, favourites and RawCos), tells the
 * invalidation tracker which tables to watch, wipes all rows on request and hands out one lazily
 * built DAO per table. The database layer calls createOpenHelper and createInvalidationTracker,
 * and RoomOpenHelper then drives the anonymous delegate through its create, open, migrate and
 * validate callbacks. Each DAO accessor caches its instance in a volatile field behind
 * double-checked locking on this object, so callers share one DAO per kind.
 */
package com.cysadex.database;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import max.AdditionalIdentityDao;
import max.ChatSource;
import androidx.room.util.DBUtil;
import max.FavouriteDao;
import max.FavouriteDaoImpl;
import androidx.room.InvalidationTracker;
import androidx.room.DatabaseConfiguration;
import max.RawCosDao;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;
import max.AdditionalIdentityDaoImpl;

/**
 * Implementation of {@link AppDatabase}: creates and validates the schema and provides the DAOs.
 */

public final class AppDatabase_Impl extends AppDatabase {
  public static final int ZERO = 0;
  /**
   * Each of the three cached DAO fields starts null and is assigned once, by its accessor below,
   * while the lock is held. Volatile makes the finished instance visible to threads that read it
   * without taking the lock.
   */
  public volatile AdditionalIdentityDao additionalIdentityDao;
  public volatile FavouriteDao favouritesDao;
  public volatile ChatSource rawCosDao;

  /**
   * Lists the three table names the tracker observes. A table added to the schema must also be
   * added here, or observers of queries on it are not told when it changes. Both maps are empty
   * because this schema has no shadow tables and no views.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdditionalIdentityModel","favourites","RawCos");
  }

  /**
   * Builds the SQLite open helper. The delegate carries schema version 6 and the SQL that creates,
   * drops and checks the tables, and RoomOpenHelper calls it while the database file is opened.
   * The first hash passed after the delegate is the schema identity hash, and the second is the
   * legacy hash. The first must equal the value written into room_master_table in createAllTables,
   * or the identity check fails when the database opens.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability here must match the TableInfo expectations in
        // onValidateSchema exactly. For example, isGroupContact is NOT NULL here and is built with
        // notNull true below; any mismatch makes validation fail on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdditionalIdentityModel` (`e164Number` TEXT NOT NULL, PRIMARY KEY(`e164Number`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `contactId` INTEGER, `presence` TEXT, `lookupUri` TEXT, `jid` TEXT, `isGroupContact` INTEGER NOT NULL, `group_name` TEXT, `groupId` INTEGER, `presence_level` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RawCos` (`key` INTEGER NOT NULL, `isVoicemailAllowed` INTEGER NOT NULL, `isVoicemailTranscriptionAllowed` INTEGER NOT NULL, `isMessageCachingAllowed` INTEGER NOT NULL, `isTrashAllowed` INTEGER NOT NULL, `isFaxesAllowed` INTEGER NOT NULL, `isBCMAllowed` INTEGER NOT NULL, `isECMAllowed` INTEGER NOT NULL, `isICMAllowed` INTEGER NOT NULL, `isPhoneRemoteAllowed` INTEGER NOT NULL, `isContactsTabAllowed` INTEGER NOT NULL, `isContactsIntegrationAllowed` INTEGER NOT NULL, `isVoipAllowed` INTEGER NOT NULL, `isNativeVoiceAllowed` INTEGER NOT NULL, `isVideoCallAllowed` INTEGER NOT NULL, `useNetworkCallHistory` INTEGER NOT NULL, `isIMAllowed` INTEGER NOT NULL, `isGroupIMAllowed` INTEGER NOT NULL, `isIntegratedSmsAllowed` INTEGER NOT NULL, `isCallJumpAllowed` INTEGER NOT NULL, `isPushToCellAllowed` INTEGER NOT NULL, `isAttendedCallTransferAllowed` INTEGER NOT NULL, `isCallHoldAllowed` INTEGER NOT NULL, `isThreeWayCallingAllowed` INTEGER NOT NULL, `isMeetingAllowed` INTEGER NOT NULL, `supportOver10kLines` INTEGER NOT NULL, `maxNumContacts` INTEGER NOT NULL, `maxVoicemailLengthSeconds` INTEGER NOT NULL, `externalLineCode` INTEGER, PRIMARY KEY(`key`))");
        // room_master_table holds a single row with id 42 that stores the identity hash. INSERT OR
        // REPLACE overwrites that row when the tables are created again, instead of failing on the
        // duplicate key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a943abcb4f7aa27db5359c280b0824d2')");
      }

      // Drops the three data tables when a destructive migration rebuilds the schema, then tells
      // each registered callback through onDestructiveMigration. room_master_table is left in
      // place by these statements.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AdditionalIdentityModel`");
        _db.execSQL("DROP TABLE IF EXISTS `favourites`");
        _db.execSQL("DROP TABLE IF EXISTS `RawCos`");
        // mCallbacks may be null when no callback was registered, so each loop is guarded. The
        // index loop calls the callbacks in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only after the tables have first been created, and just forwards the event to the
      // registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the opened handle in mDatabase first so that later queries use this connection. It
      // then initialises the invalidation tracker on that connection before any user callback
      // runs, so those callbacks already see change tracking in place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Drops any full-text-search sync triggers before migration SQL runs, so migration steps do
      // not run with those triggers still attached.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares what is on disk with what the entities expect, one table at a time, and stops at
      // the first mismatch. TableInfo.read loads the actual columns, foreign keys and indices, and
      // equals compares them with the expected TableInfo. A failing result carries Expected/Found
      // text naming the table and its entity class, which RoomOpenHelper reports as an error.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAdditionalIdentityModel = new HashMap<String, TableInfo.Column>(1);
        // The Column arguments are name, SQL type, notNull, position in the primary key (0 when
        // the column is not part of it), default value and origin. e164Number is the only key
        // column, so its position is 1.
        _columnsAdditionalIdentityModel.put("e164Number", new TableInfo.Column("e164Number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdditionalIdentityModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdditionalIdentityModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdditionalIdentityModel = new TableInfo("AdditionalIdentityModel", _columnsAdditionalIdentityModel, _foreignKeysAdditionalIdentityModel, _indicesAdditionalIdentityModel);
        final TableInfo _existingAdditionalIdentityModel = TableInfo.read(_db, "AdditionalIdentityModel");
        if (! _infoAdditionalIdentityModel.equals(_existingAdditionalIdentityModel)) {
          return new RoomOpenHelper.ValidationResult(false, "AdditionalIdentityModel(com.cysadex.engine.identity.AdditionalIdentityModel).\n"
                  + " Expected:\n" + _infoAdditionalIdentityModel + "\n"
                  + " Found:\n" + _existingAdditionalIdentityModel);
        }
        // The capacity of 10 matches the ten columns put below; it only sizes the map and has no
        // effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsFavourites = new HashMap<String, TableInfo.Column>(10);
        _columnsFavourites.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("contactId", new TableInfo.Column("contactId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("presence", new TableInfo.Column("presence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("lookupUri", new TableInfo.Column("lookupUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("jid", new TableInfo.Column("jid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Besides id, isGroupContact is the only NOT NULL column in favourites. The other eight
        // accept null, matching the columns declared without NOT NULL in CREATE TABLE.
        _columnsFavourites.put("isGroupContact", new TableInfo.Column("isGroupContact", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourites.put("presence_level", new TableInfo.Column("presence_level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavourites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavourites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavourites = new TableInfo("favourites", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
        final TableInfo _existingFavourites = TableInfo.read(_db, "favourites");
        // Example: if an installed favourites table lacked presence_level, TableInfo.read would
        // return nine columns against the ten expected here. equals would then fail, and the
        // method would return false with both listings, never reaching the RawCos check.
        if (! _infoFavourites.equals(_existingFavourites)) {
          return new RoomOpenHelper.ValidationResult(false, "favourites(com.cysadex.favourites.db.model.Favourite).\n"
                  + " Expected:\n" + _infoFavourites + "\n"
                  + " Found:\n" + _existingFavourites);
        }
        // RawCos expects 29 columns: the integer key, 27 NOT NULL integer flags and limits, and
        // the nullable externalLineCode.
        final HashMap<String, TableInfo.Column> _columnsRawCos = new HashMap<String, TableInfo.Column>(29);
        _columnsRawCos.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isVoicemailAllowed", new TableInfo.Column("isVoicemailAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isVoicemailTranscriptionAllowed", new TableInfo.Column("isVoicemailTranscriptionAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isMessageCachingAllowed", new TableInfo.Column("isMessageCachingAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isTrashAllowed", new TableInfo.Column("isTrashAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isFaxesAllowed", new TableInfo.Column("isFaxesAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isBCMAllowed", new TableInfo.Column("isBCMAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isECMAllowed", new TableInfo.Column("isECMAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isICMAllowed", new TableInfo.Column("isICMAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isPhoneRemoteAllowed", new TableInfo.Column("isPhoneRemoteAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isContactsTabAllowed", new TableInfo.Column("isContactsTabAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isContactsIntegrationAllowed", new TableInfo.Column("isContactsIntegrationAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isVoipAllowed", new TableInfo.Column("isVoipAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isNativeVoiceAllowed", new TableInfo.Column("isNativeVoiceAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isVideoCallAllowed", new TableInfo.Column("isVideoCallAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("useNetworkCallHistory", new TableInfo.Column("useNetworkCallHistory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isIMAllowed", new TableInfo.Column("isIMAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isGroupIMAllowed", new TableInfo.Column("isGroupIMAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isIntegratedSmsAllowed", new TableInfo.Column("isIntegratedSmsAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isCallJumpAllowed", new TableInfo.Column("isCallJumpAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isPushToCellAllowed", new TableInfo.Column("isPushToCellAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isAttendedCallTransferAllowed", new TableInfo.Column("isAttendedCallTransferAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isCallHoldAllowed", new TableInfo.Column("isCallHoldAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isThreeWayCallingAllowed", new TableInfo.Column("isThreeWayCallingAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("isMeetingAllowed", new TableInfo.Column("isMeetingAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("supportOver10kLines", new TableInfo.Column("supportOver10kLines", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("maxNumContacts", new TableInfo.Column("maxNumContacts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRawCos.put("maxVoicemailLengthSeconds", new TableInfo.Column("maxVoicemailLengthSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // externalLineCode is the only nullable RawCos column. It is built with notNull false to
        // match the CREATE TABLE statement, which omits NOT NULL for it.
        _columnsRawCos.put("externalLineCode", new TableInfo.Column("externalLineCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawCos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawCos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawCos = new TableInfo("RawCos", _columnsRawCos, _foreignKeysRawCos, _indicesRawCos);
        final TableInfo _existingRawCos = TableInfo.read(_db, "RawCos");
        if (! _infoRawCos.equals(_existingRawCos)) {
          return new RoomOpenHelper.ValidationResult(false, "RawCos(com.cysadex.config.cos.RawCos).\n"
                  + " Expected:\n" + _infoRawCos + "\n"
                  + " Found:\n" + _existingRawCos);
        }
        // Reached only when all three tables match; a null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No step is needed after a migration for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "a943abcb4f7aa27db5359c280b0824d2", "70511d691cb5178c438f7798d883c6b7");
    // A context is required to build the helper configuration, so a null one is rejected here with
    // a clear message. The name is passed on unchanged, even when it is null.
    final Context _context = configuration.context;
    final String _name = configuration.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The factory from the configuration decides which concrete helper is built around the open
    // callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false, false);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Empties all three tables and then reclaims file space. Callers must be off the main thread,
   * because assertNotMainThread rejects the call there.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting inside one transaction makes the wipe all-or-nothing. If any DELETE throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back all three deletes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AdditionalIdentityModel`");
      _db.execSQL("DELETE FROM `favourites`");
      _db.execSQL("DELETE FROM `RawCos`");
      super.setTransactionSuccessful();
    } finally {
      // This cleanup runs in finally, so the transaction always ends, even after a failed DELETE.
      // The FULL checkpoint copies the write-ahead log back into the main file, and VACUUM then
      // compacts that file. SQLite refuses VACUUM inside a transaction, so the VACUUM is skipped
      // while an outer transaction is still open on this connection.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the shared AdditionalIdentityDao. Once it is built, the unlocked read is the fast
   * path. Otherwise the null check is repeated under the lock, so two threads racing here still
   * create only one instance.
   */
  @Override
  public AdditionalIdentityDao identityDao() {
    if (additionalIdentityDao != null) {
      return additionalIdentityDao;
    } else {
      synchronized(this) {
        if(additionalIdentityDao == null) {
          additionalIdentityDao = new AdditionalIdentityDaoImpl(this);
        }
        return additionalIdentityDao;
      }
    }
  }

  /**
   * Same double-checked pattern, but this accessor, named rawCosDao, returns the FavouriteDao held
   * in favouritesDao. All three accessors lock on this same object, so building one DAO briefly
   * blocks the first-time build of the others.
   */
  @Override
  public FavouriteDao rawCosDao() {
    if (favouritesDao != null) {
      return favouritesDao;
    } else {
      synchronized(this) {
        if(favouritesDao == null) {
          favouritesDao = new FavouriteDaoImpl(this);
        }
        return favouritesDao;
      }
    }
  }

  /**
   * Same pattern again: settingsDao builds a RawCosDao, caches it in the rawCosDao field and
   * returns it typed as ChatSource.
   */
  @Override
  public ChatSource settingsDao() {
    if (rawCosDao != null) {
      return rawCosDao;
    } else {
      synchronized(this) {
        if(rawCosDao == null) {
          rawCosDao = new RawCosDao(this);
        }
        return rawCosDao;
      }
    }
  }
}
