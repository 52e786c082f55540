package max

import com.cysadex.global.App

/**
 * Follow-up of AppDatabase's 3->4 migration, started in the background on the first open after
 * it: opens the mailbox database, whose upgrade step copies the CoS values into the new RawCos
 * table.
 */
class PostMigrationTask {
    fun run() {
        log.info("Post-migration: open the mailbox database")
        val helper = MailboxDatabaseHelper(App.context)
        try {
            helper.writableDatabase
        } finally {
            helper.close()
        }
        log.info("Post-migration: complete")
    }

    companion object {
        private val log = TaggedLogger(PostMigrationTask::class.java)
    }
}
