package com.cysadex.database

import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.CoroutineScope

import com.cysadex.global.App
import max.ChatSource
import max.FavouriteDao
import max.IdentityDao
import max.PostMigrationTask
import max.TaggedLogger
import max.ck
import max.ej
import max.nh
import max.qj
import max.yj

abstract class AppDatabase : ej() {

    /*
     * The DAOs
     */
    abstract fun rawCosDao(): FavouriteDao
    abstract fun settingsDao(): ChatSource
    abstract fun identityDao(): IdentityDao

    /*
     * Callbacks from database operations
     */
    internal class DatabaseCallback : ej.b() {
        // onCreate
        override fun a(db: yj) {
            logger.info("onCreate callback")
        }

        // onDestructiveMigration
        override fun b(db: yj) {
            logger.info("onDestructiveMigration callback")
        }

        // onOpen
        override fun c(db: yj) {
            logger.info("onOpen callback begin")
            // This flag is set only by the 3->4 migration and is kept only in memory, so the
            // follow-up work starts at most once per process, on the first open after that
            // migration.
            if (migrationPending) {
                // Cleared before launching, so a later open in the same process does not start the
                // work again.
                migrationPending = false

                // Run the follow-up work of the 3->4 migration in the background
                CoroutineScope(Dispatchers.IO).launch(block = PostMigrationTask(null))
            }
            logger.info("onOpen callback end")
        }
    }

    /*
     * Factory method to return a handle to the database
     */
    companion object {
        private val logger = TaggedLogger(AppDatabase::class.java)
        private var instance: AppDatabase? = null
        private var migrationPending = false

        /**
         * The migration strategies for all versions
         */
        private val migration2To3 = object : qj(2, 3) {
            override fun a(database: yj) {
                logger.info("Migrate 2->3: Add AdditionalIdentityModel table")
                // IF NOT EXISTS lets this step run again without failing when the table is already
                // there.
                val sql =
                    "CREATE TABLE IF NOT EXISTS `AdditionalIdentityModel` (" +
                            "`e164Number` TEXT NOT NULL, " +
                            "PRIMARY KEY(`e164Number`))"
                (database as ck).l.execSQL(sql)
            }
        }

        private val migration3To4 = object : qj(3, 4) {
            override fun a(database: yj) {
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

                (database as ck).l.execSQL(sql)
                // The onOpen callback reads and clears this flag to start the follow-up work.
                migrationPending = true
                logger.info("Migrate 3->4: complete")
            }
        }

        private val migration4To5 = object : qj(4, 5) {
            override fun a(database: yj) {
                logger.info("Migrate 4->5: Add externalLineCode column to RawCos table")
                // The column is nullable and has no default, so rows already present read NULL for
                // it.
                val sql = "ALTER TABLE `RawCos` ADD COLUMN `externalLineCode` INTEGER"
                val l = (database as ck).l
                l.execSQL(sql)
                logger.info("Migrate 4->5: complete")
            }
        }

        private val migration5To6 = object : qj(5, 6) {
            override fun a(database: yj) {
                logger.info("Migrate 5->6: Add maxVoicemailLengthSeconds column to RawCos table")
                // SQLite only accepts adding a NOT NULL column if it has a non-null default, so
                // every existing RawCos row gets 60.
                val sql = "ALTER TABLE `RawCos` ADD `maxVoicemailLengthSeconds` INTEGER NOT NULL DEFAULT 60"
                val l = (database as ck).l
                l.execSQL(sql)
                logger.info("Migrate 5->6: complete")
            }
        }
        /**
         * These steps cover versions 2 through 6 one version at a time, so each step must start at
         * the version where the previous one ends.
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
        @Synchronized
        fun getInstance(): AppDatabase {
            if (instance == null) {
                logger.info("Build database")
                val builder = nh.g(
                    App.getContext(),
                    AppDatabase::class.java,
                    "app_database"
                )
                builder.a(*migrations)
                builder.h = true
                // The callback list may not exist yet, so create it before adding to it.
                if (builder.d == null) {
                    builder.d = ArrayList()
                }
                // Registering this callback is what lets onOpen pick up the pending 3->4
                // follow-up.
                builder.d.add(callback)
                instance = builder.b()
                logger.info("Build database complete")
            }

            // Non-null here, because it was either set by an earlier call or just built above.
            return instance!!
        }
    }
}
