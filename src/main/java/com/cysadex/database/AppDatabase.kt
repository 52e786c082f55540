/*
 * Keeps one Room database for the app and carries its schema from version 2 up to 6 through four
 * migrations. getInstance builds the database under a shared lock only when instance is null,
 * registering the migrations and a callback, and later calls get the same object back. The 3->4
 * migration sets a companion flag, and the next onOpen callback clears it and starts a follow-up
 * task on the IO dispatcher. Queries are allowed on the main thread.
 */
package com.cysadex.database

import com.cysadex.global.App
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import max.AdditionalIdentityDao
import max.ChatSource
import max.FavouriteDao
import max.PostMigrationTask
import max.TaggedLogger

abstract class AppDatabase : RoomDatabase() {

    /*
     * The DAOs
     */
    abstract fun rawCosDao(): FavouriteDao
    abstract fun settingsDao(): ChatSource
    abstract fun identityDao(): AdditionalIdentityDao

    /*
     * Callbacks from database operations
     */
    internal class DatabaseCallback : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            logger.info("onCreate callback")
        }

        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            logger.info("onDestructiveMigration callback")
        }

        /**
         * Room calls onOpen after any migrations have run during the open, so a flag set inside
         * migrate is already visible here.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            logger.info("onOpen callback begin")
            if (migrationPending) {
                // The flag is cleared before the task is launched, so a later open starts no
                // second task unless another 3->4 migration sets the flag again.
                migrationPending = false

                // Run the follow-up work of the 3->4 migration in the background
                CoroutineScope(Dispatchers.IO).launch { PostMigrationTask().run() }
            }
            logger.info("onOpen callback end")
        }
    }

    /*
     * Factory method to return a handle to the database
     */
    companion object {
        private val logger = TaggedLogger(AppDatabase::class.java)
        @JvmField
        val lock = Any()
        /**
         * Public and mutable, but getInstance reads and writes it only while holding lock.
         */
        @JvmField
        var instance: AppDatabase? = null
        /**
         * Set only by the 3->4 migration and read and cleared only by DatabaseCallback.onOpen,
         * which links the migration to the background task.
         */
        private var migrationPending = false

        /**
         * The migration strategies for all versions
         */
        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                logger.info("Migrate 2->3: Add AdditionalIdentityModel table")
                val sql =
                    "CREATE TABLE IF NOT EXISTS `AdditionalIdentityModel` (" +
                            "`e164Number` TEXT NOT NULL, " +
                            "PRIMARY KEY(`e164Number`))"
                // IF NOT EXISTS lets this statement run against a database that already has the
                // table without failing.
                database.execSQL(sql)
            }
        }

        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                logger.info("Migrate 3->4: Add RawCos table")
                val sql = "CREATE TABLE IF NOT EXISTS `RawCos` (" +
                        "`key` INTEGER NOT NULL, " +
                        "`isVoicemailAllowed` INTEGER NOT NULL, " +
                        "`isVoicemailTranscriptionAllowed` INTEGER NOT NULL, " +
                        "`isMessageCachingAllowed` INTEGER NOT NULL, " +
                        "`isTrashAllowed` INTEGER NOT NULL, " +
                        "`isFaxesAllowed` INTEGER NOT NULL, " +
                        "`isBCMAllowed` INTEGER NOT NULL, " +
                        "`isECMAllowed` INTEGER NOT NULL, " +
                        "`isICMAllowed` INTEGER NOT NULL, " +
                        "`isPhoneRemoteAllowed` INTEGER NOT NULL, " +
                        "`isContactsTabAllowed` INTEGER NOT NULL, " +
                        "`isContactsIntegrationAllowed` INTEGER NOT NULL, " +
                        "`isVoipAllowed` INTEGER NOT NULL, " +
                        "`isNativeVoiceAllowed` INTEGER NOT NULL, " +
                        "`isVideoCallAllowed` INTEGER NOT NULL, " +
                        "`useNetworkCallHistory` INTEGER NOT NULL, " +
                        "`isIMAllowed` INTEGER NOT NULL, " +
                        "`isGroupIMAllowed` INTEGER NOT NULL, " +
                        "`isIntegratedSmsAllowed` INTEGER NOT NULL, " +
                        "`isCallJumpAllowed` INTEGER NOT NULL, " +
                        "`isPushToCellAllowed` INTEGER NOT NULL, " +
                        "`isAttendedCallTransferAllowed` INTEGER NOT NULL, " +
                        "`isCallHoldAllowed` INTEGER NOT NULL, " +
                        "`isThreeWayCallingAllowed` INTEGER NOT NULL, " +
                        "`isMeetingAllowed` INTEGER NOT NULL, " +
                        "`supportOver10kLines` INTEGER NOT NULL, " +
                        "`maxNumContacts` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`key`))"

                database.execSQL(sql)
                // Only this migration sets the flag, so only an upgrade that passes through
                // version 4 starts the background task.
                migrationPending = true
                logger.info("Migrate 3->4: complete")
            }
        }

        private val migration4To5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                logger.info("Migrate 4->5: Add externalLineCode column to RawCos table")
                // The new column is nullable and has no default, so rows that already exist get
                // NULL.
                val sql = "ALTER TABLE `RawCos` ADD COLUMN `externalLineCode` INTEGER"
                database.execSQL(sql)
                logger.info("Migrate 4->5: complete")
            }
        }

        private val migration5To6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                logger.info("Migrate 5->6: Add maxVoicemailLengthSeconds column to RawCos table")
                // A NOT NULL column added to a table that already has rows needs a default, so
                // every existing row gets 60.
                val sql = "ALTER TABLE `RawCos` ADD `maxVoicemailLengthSeconds` INTEGER NOT NULL DEFAULT 60"
                database.execSQL(sql)
                logger.info("Migrate 5->6: complete")
            }
        }
        /**
         * Room chains migrations by their start and end versions, so a database at version 3 that
         * is upgraded to 6 runs 3->4, then 4->5, then 5->6.
         */
        private val migrations = arrayOf(
            migration2To3,
            migration3To4,
            migration4To5,
            migration5To6
        )

        /**
         * The callback interactions from the Room database
         */
        private val callback = DatabaseCallback()

        /***
         * Create the database if it doesn't already exist, open it and return the instance
         */
        fun getInstance(): AppDatabase {
          // The null check and the build both happen under lock, so two threads making the first
          // call at the same time produce one instance.
          synchronized(lock) {
            if (instance == null) {
                logger.info("Build database")
                val builder = Room.databaseBuilder(
                    App.context,
                    AppDatabase::class.java,
                    "app_database"
                )
                builder.addMigrations(*migrations)
                // This turns off Room's check that would otherwise throw when a query runs on the
                // main thread.
                builder.allowMainThreadQueries()
                builder.addCallback(callback)
                // build() does not open the file, so onCreate, the migrations and onOpen run on
                // the first real access, not here.
                instance = builder.build()
                logger.info("Build database complete")
            }

            // The assertion holds because the value was checked or assigned above while the same
            // lock is held.
            return instance!!
          }
        }
    }
}
