/*
 * Builds and maintains the SQLite mailbox database. A companion initialiser describes four tables
 * (mailboxes, messages, report_recipients, call_list) as ColumnTable objects, and the
 * SQLiteOpenHelper callbacks turn those descriptions into SQL. A fresh install runs onCreate,
 * which emits the tables, two triggers and a unique index; an older schema goes through onUpgrade,
 * which applies each missed version step in order inside one transaction; a newer schema is wiped
 * and rebuilt by onDowngrade. The last upgrade step copies class-of-service flags out of the
 * mailboxes data into a CosSettingsDao fetched through Koin, so that step needs those Koin
 * definitions to exist. onOpen turns foreign-key enforcement on for each writable connection.
 */
package max

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.media.RingtoneManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Instantiates the mailbox DB.
 */
class MailboxDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DB_Name, null, DB_Version), KoinComponent {

    /**
     * Table order matters: mailboxes exists before messages, whose mailbox_id references it, and
     * messages exists before report_recipients, whose message column references messages.
     */
    override fun onCreate(db: SQLiteDatabase) {
        log.info("Create Mailbox DB")
        db.execSQL("PRAGMA foreign_keys=ON;")
        db.execSQL(mailboxTable.createSql())
        db.execSQL(messagesTable.createSql())
        db.execSQL(reportRecipientsTable.createSql())
        db.execSQL(callListTable.createSql())

        // Set trans_arrival_time once a message's transcription_status is no longer 4
        db.execSQL("CREATE TRIGGER STT_TIME_UPDATE AFTER UPDATE OF transcription_status ON messages " +
                "WHEN (OLD.transcription_status=4)" +
                "AND(NEW.transcription_status<>4)" +
                "BEGIN UPDATE messages SET trans_arrival_time=CURRENT_TIMESTAMP WHERE _id=OLD._id; END;")
        // This trigger covers rows that are inserted with a status other than 4, while the update
        // trigger above covers the later move away from 4. A row inserted with 4 gets no stamp
        // until that update. An update between two values other than 4 leaves the stamp alone, but
        // each new move away from 4 stamps it again.
        db.execSQL("CREATE TRIGGER STT_TIME_INSERT AFTER INSERT ON messages " +
                "WHEN (NEW.transcription_status<>4)" +
                "BEGIN UPDATE messages SET trans_arrival_time=CURRENT_TIMESTAMP WHERE _id=NEW._id; END;")

        // Messages are unique by mailbox, folder and CommPortal ID
        db.execSQL("CREATE UNIQUE INDEX COMM_PORTAL_ID_INDEX ON messages (" +
                "mailbox_id,folder,commportal_id);")
    }

    /**
     * oldVersion and DB_Version are compared as plain ints, so the hex constants order correctly,
     * e.g. 0x04020011 < 0x04020012. The upgrade steps are separate ifs, not one chain, so a
     * database several versions behind runs every step it has missed, in ascending order.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Hex is used only for the log text, e.g. 0x04020010 becomes "4020010", which matches the
        // version names in the log lines without the leading zero.
        val current: String = oldVersion.toString(16)

        // A database newer than this code is recreated; an older one is migrated
        if (oldVersion > DB_Version) {
            log.info("Unexpected, old version is " + current)
            // A newer file is not migrated backwards: onDowngrade drops all four tables and
            // recreates them, and any stored rows are lost.
            onDowngrade(db, oldVersion, newVersion)
        } else if (oldVersion < DB_Version) {
            log.info("Update database, old version is " + current)
            try {
                db.beginTransaction()
                // Below the Nylon base only an error is logged. The later ifs still match such a
                // version, so it still gets allow_email_login_exists and the CoS migration, but
                // not the three 4.2.10 columns, which sit in the else-if.
                if (oldVersion < DB_Version_Nylon_Base) {
                    log.error("Update database from $current is no longer supported")
                } else if (oldVersion < DB_Version_4_2_10) {
                    log.info("Update database from " + current + " to version 04020010")
                    // Each BooleanColumnDefinition carries the default given here. For example,
                    // coming from 0x04020009, cos_allow_native_voice and allow_email_login start
                    // false and native_voice_enabled starts true.
                    ContactValuesReader.ensureColumn(db, BooleanColumnDefinition("cos_allow_native_voice", false), mailboxTable)
                    ContactValuesReader.ensureColumn(db, BooleanColumnDefinition("native_voice_enabled", true), mailboxTable)
                    ContactValuesReader.ensureColumn(db, BooleanColumnDefinition("allow_email_login", false), mailboxTable)
                }
                if (oldVersion < DB_Version_4_2_11) {
                    log.info("Update database from " + current + " to version 04020011")
                    ContactValuesReader.ensureColumn(db, BooleanColumnDefinition("allow_email_login_exists", false), mailboxTable)
                }
                // This step is reached from every version below 4.2.12, including the unsupported
                // ones, because it is its own if.
                if (oldVersion < DB_Version_4_2_12) {
                    log.info("Update database from " + current + " to version 04020012")
                    migrateCosValues(db)
                }
                // This is marked only after every step has returned. If ensureColumn or
                // migrateCosValues throws, this line is skipped, endTransaction rolls back all
                // schema changes made by this upgrade, and the exception propagates.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Every CoS flag read below goes through here, with false passed to
     * ContactValuesReader.getBoolean as the fallback.
     */
    fun getBooleanValue(values: ContentValues, columnName: String): Boolean {
        return ContactValuesReader.getBoolean(values, columnName, false)
    }

    /**
     * Reads one set of values from a query on mailboxes and maps them by column name into a
     * CosOptions. It saves that object through CosSettingsDao and then refreshes CosSettings.cos.
     * Both objects are fetched from Koin with get, which throws if either has no definition.
     */
    fun migrateCosValues(db: SQLiteDatabase) {
        log.info("Starting migration of CoS values from Mailbox database to Room database")

        val cursor = db.query("mailboxes", null, null, null, null, null, null)
        val values = ContactValuesReader.readValues(cursor)
        // A null result means there was nothing to read. The method returns before any Koin
        // lookup, so nothing is saved and CosSettings is not touched.
        if (values == null) {
            log.info("No Mailbox so no migration to do")
            return
        }

        // A missing or null count falls back to 1000. For example, a row without
        // cos_max_num_contacts yields maxNumContacts 1000, while a stored 250 passes through
        // unchanged.
        val cosMaxNumContacts = values.getAsInteger("cos_max_num_contacts") ?: 1000

        // CosOptions is a Java class, so its arguments go by position, in RawCos column order.
        val options = CosOptions(
                getBooleanValue(values, "cos_allow_voicemail"), // isVoicemailAllowed
                getBooleanValue(values, "cos_allow_stt"), // isVoicemailTranscriptionAllowed
                getBooleanValue(values, "cos_allow_cache"), // isMessageCachingAllowed
                getBooleanValue(values, "cos_allow_undelete"), // isTrashAllowed
                false, // isFaxesAllowed
                getBooleanValue(values, "cos_allow_bcm"), // isBCMAllowed
                getBooleanValue(values, "cos_allow_ecm"), // isECMAllowed
                getBooleanValue(values, "cos_allow_icm"), // isICMAllowed
                getBooleanValue(values, "cos_allow_phone_remote"), // isPhoneRemoteAllowed
                getBooleanValue(values, "cos_allow_contacts_tab"), // isContactsTabAllowed
                getBooleanValue(values, "cos_allow_contacts_integration"), // isContactsIntegrationAllowed
                getBooleanValue(values, "cos_allow_voip"), // isVoipAllowed
                getBooleanValue(values, "cos_allow_native_voice"), // isNativeVoiceAllowed
                getBooleanValue(values, "cos_allow_video_calls"), // isVideoCallAllowed
                getBooleanValue(values, "cos_use_network_call_history"), // useNetworkCallHistory
                getBooleanValue(values, "cos_allow_im"), // isIMAllowed
                getBooleanValue(values, "cos_allow_group_im"), // isGroupIMAllowed
                getBooleanValue(values, "cos_allow_integrated_sms"), // isIntegratedSmsAllowed
                getBooleanValue(values, "cos_allow_call_jump"), // isCallJumpAllowed
                getBooleanValue(values, "call_transfer_allowed"), // isPushToCellAllowed
                getBooleanValue(values, "cos_allow_call_transfer"), // isAttendedCallTransferAllowed
                getBooleanValue(values, "cos_allow_call_hold"), // isCallHoldAllowed
                getBooleanValue(values, "cos_allow_three_way_calling"), // isThreeWayCallingAllowed
                getBooleanValue(values, "cos_allow_meeting"), // isMeetingAllowed
                getBooleanValue(values, "support_over_10k_lines"), // supportOver10kLines
                cosMaxNumContacts, // maxNumContacts
                60, // maxVoicemailLengthSeconds: the mailbox table has no such column
                null // externalLineCode
        )
        log.info("Write CoS to Room: $options")
        get<CosSettingsDao>().save(options)

        // The cached cos value is replaced from loadCos only after the save above has returned.
        val model = get<CosSettings>()
        model.cos = model.loadCos()
        log.info("Migration of CoS to Room complete")
    }

    // Drops all tables and creates them again
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // SQLiteOpenHelper calls this when the file's version is higher than DB_Version, and
        // onUpgrade calls it in the same case. Rows are not carried over.
        log.info("onDowngrade")
        // messages is dropped before mailboxes, the table its mailbox_id references.
        db.execSQL(messagesTable.dropSql())
        db.execSQL(mailboxTable.dropSql())
        db.execSQL(callListTable.dropSql())
        db.execSQL(reportRecipientsTable.dropSql())
        // Rebuilding through onCreate gives the same tables, triggers and index as a fresh install
        // at DB_Version.
        onCreate(db)
    }

    /**
     * Runs on every open, after any create, upgrade or downgrade has finished.
     */
    override fun onOpen(db: SQLiteDatabase) {
        log.info("onOpen")
        super.onOpen(db)
        // enable enforcement of foreign key constraints for read-write db instances
        if (!db.isReadOnly) {
            db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    companion object {
        private val log = TaggedLogger(MailboxDatabaseHelper::class.java)

        private const val DB_Name = "mailbox.db"
        /**
         * DB_Version equals DB_Version_4_2_12, so 4.2.12 is the newest step. Raising DB_Version
         * needs a matching if-block in onUpgrade for the new step.
         */
        private const val DB_Version = 0x04020012
        /**
         * This is the oldest version onUpgrade still migrates from; anything lower only logs an
         * error.
         */
        private const val DB_Version_Nylon_Base = 0x04020009
        private const val DB_Version_4_2_10 = 0x04020010
        private const val DB_Version_4_2_11 = 0x04020011
        private const val DB_Version_4_2_12 = 0x04020012

        /**
         * Built once in the init block below and shared by onCreate and onDowngrade. Changing a
         * table here affects fresh installs and rebuilt databases only; an upgraded database gets
         * a new column only through an explicit ensureColumn step in onUpgrade.
         */
        private val mailboxTable: ColumnTable
        private val messagesTable: ColumnTable
        private val reportRecipientsTable: ColumnTable
        private val callListTable: ColumnTable

        /**
         * Public column-name arrays, filled at the end of init from the finished table
         * definitions.
         */
        val messagesColumns: Array<String>
        val reportRecipientsColumns: Array<String>
        val callListColumns: Array<String>

        /**
         * Columns appear in the order of these addColumn calls, and each table must be complete
         * before the column-name arrays at the end are taken.
         */
        init {
            mailboxTable = ColumnTable("mailboxes")
            mailboxTable.addColumn(IdColumnDefinition("_id").apply {
                primaryKey = true
            })
            mailboxTable.addColumn(TextColumn("number").apply {
                primaryKey = true
                unique = true
            })
            mailboxTable.addColumn(TextColumn("host"))
            mailboxTable.addColumn(TextColumn("cust"))
            mailboxTable.addColumn(BooleanColumnDefinition("show_stt", true))
            mailboxTable.addColumn(TextColumn("curr_host"))
            mailboxTable.addColumn(BooleanColumnDefinition("stale", false))
            // The notify_sound default is the system default notification URI as a string, read
            // when this init runs. A later change to the system default does not alter a column
            // default that has already been created.
            val def = TextColumn("notify_sound",
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString())
            mailboxTable.addColumn(def)
            mailboxTable.addColumn(IntColumnDefinition("notify_when", 1))
            mailboxTable.addColumn(IntColumnDefinition("last_mailbox_sync"))
            mailboxTable.addColumn(IntColumnDefinition("last_trash_sync"))
            mailboxTable.addColumn(IntColumnDefinition("last_call_list_clear", 0))
            mailboxTable.addColumn(TextColumn("timezone"))

            mailboxTable.addColumn(IntColumnDefinition(
                    "last_viewed"))
            mailboxTable.addColumn(BooleanColumnDefinition("client_changed_show_stt", false))
            mailboxTable.addColumn(BooleanColumnDefinition("cmd_outstanding_show_stt", false))
            mailboxTable.addColumn(IntColumnDefinition("ctd_call_from", 0))
            mailboxTable.addColumn(TextColumn("ctd_source_numbers", "XXX:xxx"))
            mailboxTable.addColumn(IntColumnDefinition("outgoing_type", 0))
            mailboxTable.addColumn(BooleanColumnDefinition("incoming_primary_phone", true))
            mailboxTable.addColumn(BooleanColumnDefinition("only_show_contacts_with_numbers", false))
            mailboxTable.addColumn(TextColumn("display_name"))
            mailboxTable.addColumn(TextColumn("web_collab_id"))
            mailboxTable.addColumn(TextColumn("web_collab_token"))
            mailboxTable.addColumn(TextColumn("security_email"))
            mailboxTable.addColumn(BooleanColumnDefinition("allow_email_login", false))
            mailboxTable.addColumn(BooleanColumnDefinition("allow_email_login_exists", false))
            mailboxTable.addColumn(BooleanColumnDefinition("native_voice_enabled"))
            messagesTable = ColumnTable("messages")
            messagesTable.addColumn(IdColumnDefinition("_id").apply {
                primaryKey = true
            })
            messagesTable.addColumn(IntColumnDefinition("type").apply {
                primaryKey = true
            })
            messagesTable.addColumn(IntColumnDefinition("report_type").apply {
                primaryKey = true
            })
            messagesTable.addColumn(IntColumnDefinition("date").apply {
                primaryKey = true
            })
            messagesTable.addColumn(IntColumnDefinition("reminder_time").apply {
                primaryKey = true
            })
            messagesTable.addColumn(IntColumnDefinition("folder").apply {
                primaryKey = true
            })
            messagesTable.addColumn(BooleanColumnDefinition("read").apply {
                primaryKey = true
            })
            messagesTable.addColumn(BooleanColumnDefinition("client_changed_read", false))
            messagesTable.addColumn(BooleanColumnDefinition("cmd_outstanding", false))
            messagesTable.addColumn(TextColumn("text").apply {
                primaryKey = true
            })
            messagesTable.addColumn(TextColumn("rich_text").apply {
                primaryKey = true
            })
            messagesTable.addColumn(IntColumnDefinition("transcription_status").apply {
                primaryKey = true
            })
            messagesTable.addColumn(TextColumn("commportal_id"))
            messagesTable.addColumn(TextColumn("body"))
            messagesTable.addColumn(TextColumn("cp_contact_name")
                    .apply { primaryKey = true })
            // mailbox_id is notNull and references mailboxes, so while foreign keys are on, every
            // message row needs an existing mailbox row. Together with folder and commportal_id,
            // it also forms the unique index created in onCreate.
            messagesTable.addColumn(ForeignKeyConstraint("mailbox_id",
                    "mailboxes").apply {
                notNull = true
                primaryKey = true
            })
            // Indicates whether the body of the message has been downloaded.
            messagesTable.addColumn(
                    BooleanColumnDefinition("body_downloaded", false))

            messagesTable.addColumn(BooleanColumnDefinition("body_location"))

            // Indicates whether the message has been deleted.
            messagesTable.addColumn(
                    BooleanColumnDefinition("deleted", false).apply {
                        primaryKey = true
                    })
            messagesTable.addColumn(
                    BooleanColumnDefinition("undeleted", false).apply {
                        primaryKey = true
                    })
            messagesTable.addColumn(IntColumnDefinition("duration").apply {
                primaryKey = true
            })
            messagesTable.addColumn(IntColumnDefinition(
                    "pages").apply {
                primaryKey = true
            })

            // True if the message is flagged as private.
            messagesTable.addColumn(BooleanColumnDefinition("private").apply {
                primaryKey = true
            })
            // True if the message is flagged as urgent.
            messagesTable.addColumn(BooleanColumnDefinition("urgent").apply {
                primaryKey = true
            })
            // An anonymous subclass emits CURRENT_TIMESTAMP instead of a literal default.
            // hasDefault is set so that this override is used, and each inserted row gets its
            // creation time without the caller supplying it.
            messagesTable.addColumn(object : IntColumnDefinition("creation_time") {
                        override fun appendDefault(sb: StringBuilder) { sb.append("CURRENT_TIMESTAMP") }
                    }.apply {
                        hasDefault = true
                    })
            // Has no default; only the two triggers in onCreate fill it.
            messagesTable.addColumn(IntColumnDefinition("trans_arrival_time"))

            messagesTable.addColumn(BooleanColumnDefinition(
                    "seen", true))

            messagesTable.addColumn(TextColumn("called_number_type").apply {
                primaryKey = true
            })
            // The raw dial string of the number to make the call to
            messagesTable.addColumn(TextColumn("dial_number").apply {
                primaryKey = true
            })
            // The caller-ID which will be displayed to the recipient of the message.
            messagesTable.addColumn(TextColumn("display_number").apply {
                primaryKey = true
            })
            reportRecipientsTable = ColumnTable("report_recipients")

            reportRecipientsTable.addColumn(IdColumnDefinition("_id"))
            // message references messages, which is why report_recipients is created after
            // messages in onCreate.
            reportRecipientsTable.addColumn(ForeignKeyConstraint(
                    "message", "messages"))
            reportRecipientsTable.addColumn(IntColumnDefinition("status").apply {
                primaryKey = true
            })
            // The raw dial string of the number to make the call to
            reportRecipientsTable.addColumn(TextColumn("dial_number").apply {
                primaryKey = true
            })
            // The caller-ID which will be displayed to the recipient of the message.
            reportRecipientsTable.addColumn(TextColumn("display_number").apply {
                primaryKey = true
            })

            callListTable = ColumnTable("call_list")

            callListTable.addColumn(IdColumnDefinition("_id").apply {
                primaryKey = true
            })

            // Unlike in messages, mailbox_id here is a plain int column and not a
            // ForeignKeyConstraint, so call rows are not checked against mailboxes.
            callListTable.addColumn(IntColumnDefinition("mailbox_id").apply {
                primaryKey = true
            })
            callListTable.addColumn(TextColumn("dn_dial").apply {
                primaryKey = true
            })
            callListTable.addColumn(IntColumnDefinition("datetime").apply {
                primaryKey = true
            })
            callListTable.addColumn(IntColumnDefinition("duration").apply {
                primaryKey = true
            })
            callListTable.addColumn(IntColumnDefinition("type").apply {
                primaryKey = true
            })
            callListTable.addColumn(TextColumn("cp_name").apply {
                primaryKey = true
            })
            callListTable.addColumn(TextColumn("cp_message_id").apply {
                primaryKey = true
            })
            callListTable.addColumn(BooleanColumnDefinition("is_server").apply {
                primaryKey = true
            })

            // These are taken last, so each array sees every column added above. A column added
            // after these lines would be missing from the arrays.
            messagesColumns = messagesTable.getFlaggedColumnNames()
            reportRecipientsColumns = reportRecipientsTable.getFlaggedColumnNames()
            callListColumns = callListTable.getFlaggedColumnNames()
        }
    }
}
