/*
 * Builds the SQLite schema behind IMProvider. onCreate, onUpgrade and onDowngrade all end in
 * createSchema, which drops every view and table and recreates them empty. Tables come from
 * TABLES, each given an _id key by table(). Views come from VIEWS and read those tables, so unread
 * counts, latest items and participant names are computed by SQLite on each query rather than
 * stored.
 */
package max

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * The database behind IMProvider. The tables and views are the ones ContentUriType names; their
 * columns are the ones the provider's users read and write.
 */
class ImDatabaseHelper(context: Context) : DatabaseHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // A new database gets exactly what createSchema builds, so the schema is defined in one
        // place.
        createSchema(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        log.info("Upgrade IM DB from $oldVersion to $newVersion")
        // No rows are migrated: moving from any older version drops every table, so all stored
        // messages, roster entries and group data are lost.
        createSchema(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A downgrade also rebuilds and leaves the database empty.
        createSchema(db)
    }

    /**
     * Drops every view and table, then creates them again, empty.
     */
    override fun createSchema(db: SQLiteDatabase) {
        log.info("Create IM DB")
        // Views are dropped first, and all drops finish before any create, so the creates below
        // start from nothing.
        for (view in VIEWS.keys) {
            db.execSQL("DROP VIEW IF EXISTS $view")
        }
        for (table in TABLES) {
            db.execSQL(table.dropSql())
        }
        for (table in TABLES) {
            db.execSQL(table.createSql())
        }
        // Views may read earlier views, so they are created in declaration order.
        for ((view, select) in VIEWS) {
            // Views are created after every table. Their joins are LEFT JOINs. In
            // ConversationListView, a 1:1 conversation with no GroupChatTable row gets null
            // status_joined and subject_id, and one with no unread incoming item gets a null
            // count, not 0. In ParticipantsView, a participant missing from Roster keeps its row
            // with a null name.
            db.execSQL("CREATE VIEW $view AS $select")
        }
    }

    /**
     * LatestItemView picks each conversation's non-deleted item with the latest date, and the
     * higher _id breaks ties: items dated 1000 with _id 7 and 9 give 9. UnackedItemCount takes
     * MIN(_id) so each grouped row still has an _id.
     */
    companion object {
        private val log = TaggedLogger(ImDatabaseHelper::class.java)

        /** Held while a provider builds its helper. */
        @JvmField
        val lock = Any()

        private const val DB_NAME = "im.db"
        private const val DB_VERSION = 1

        private fun table(name: String, vararg columns: ColumnDefinition): ColumnTable {
            val table = ColumnTable(name)
            // Every table gets _id before its own columns: table("GroupContactTable", …) yields
            // _id, display_name and num_members.
            table.addColumn(IdColumnDefinition("_id"))
            for (column in columns) {
                table.addColumn(column)
            }
            return table
        }

        /**
         * Roster.user and GroupChatTable.group_chat_id are marked unique, so the views' joins on
         * them match at most one row each.
         */
        private val TABLES = listOf(
            table("ItemTable",
                TextColumn("remote_jid"), TextColumn("conversation_id"), IntColumnDefinition("type"),
                IntColumnDefinition("dir"), IntColumnDefinition("date"), TextColumn("remote_id"),
                IntColumnDefinition("acked", 0), IntColumnDefinition("edited", 0),
                IntColumnDefinition("delivery_state", 0), IntColumnDefinition("deleted", 0),
                TextColumn("text"), IntColumnDefinition("delivery_report", 0), TextColumn("native_uri"),
                TextColumn("nick")),
            table("Roster",
                TextColumn("user").apply { unique = true }, TextColumn("name"), IntColumnDefinition("type"),
                IntColumnDefinition("status"), IntColumnDefinition("presence_type"),
                IntColumnDefinition("presence_mode"), TextColumn("presence_status"),
                TextColumn("avatar_hash"), TextColumn("avatar"), IntColumnDefinition("entry_type", 0)),
            table("ItemMapTable",
                TextColumn("xmpp_id"), TextColumn("smpp_id"), TextColumn("remote_jid")),
            table("ItemFragmentTable",
                TextColumn("multipart_id"), IntColumnDefinition("part"), IntColumnDefinition("item_id"),
                TextColumn("remote_jid"), IntColumnDefinition("timestamp"), TextColumn("body")),
            table("AttachmentTable",
                IntColumnDefinition("item_id"), TextColumn("external_filename"), TextColumn("mime_type"),
                IntColumnDefinition("file_status", 0), IntColumnDefinition("file_size"), TextColumn("_data")),
            table("GroupChatTable",
                TextColumn("group_chat_id").apply { unique = true }, TextColumn("subject_id"),
                IntColumnDefinition("notifications_id", 0), IntColumnDefinition("status")),
            table("GroupItemTable",
                TextColumn("group_chat_id"), IntColumnDefinition("type_id"), IntColumnDefinition("acked", 0),
                TextColumn("msg_id"), IntColumnDefinition("date"), TextColumn("participant_jid_id"),
                TextColumn("subject"), TextColumn("object_jid")),
            table("ParticipantsTable",
                TextColumn("group_chat_id"), TextColumn("remote_bare_jid_id"), IntColumnDefinition("status_id")),
            table("GroupContactTable",
                TextColumn("display_name"), IntColumnDefinition("num_members", 0)),
            table("GroupContactMemberTable",
                IntColumnDefinition("group_contact_id"), TextColumn("im_contact_id"), TextColumn("jid"))
        )

        /** View name to its SELECT, in creation order. */
        private val VIEWS = linkedMapOf(
            // Unread incoming items of each conversation.
            "UnackedItemCount" to "SELECT MIN(_id) AS _id, conversation_id, COUNT(*) AS count FROM ItemTable " +
                "WHERE acked = 0 AND deleted = 0 AND dir = 2 GROUP BY conversation_id",
            // The newest item of each conversation.
            "LatestItemView" to "SELECT i.* FROM ItemTable i WHERE i.deleted = 0 AND i._id = " +
                "(SELECT j._id FROM ItemTable j WHERE j.conversation_id = i.conversation_id AND j.deleted = 0 " +
                "ORDER BY j.date DESC, j._id DESC LIMIT 1)",
            // One row per conversation: its newest item, group chat state and unread count.
            "ConversationListView" to "SELECT l._id AS _id, l.conversation_id AS conversation_id, l.remote_jid AS remote_jid, " +
                "l.type AS type, l.type AS item_table_type, l.dir AS dir, l.date AS date, l.text AS text, " +
                "l.delivery_state AS delivery_state, l.delivery_report AS delivery_report, l.nick AS nick, " +
                "g.status AS status_joined, g.subject_id AS subject_id, g.notifications_id AS notifications_id, " +
                "u.count AS count FROM LatestItemView l " +
                "LEFT JOIN GroupChatTable g ON g.group_chat_id = l.conversation_id " +
                "LEFT JOIN UnackedItemCount u ON u.conversation_id = l.conversation_id",
            // Participants with their roster names and presence.
            "ParticipantsView" to "SELECT p._id AS _id, p.group_chat_id AS group_chat_id, " +
                "p.remote_bare_jid_id AS remote_bare_jid_id, p.status_id AS status_id, r.user AS user, " +
                "r.name AS name, r.presence_type AS presence_type, r.presence_mode AS presence_mode, " +
                "r.presence_status AS presence_status, r.entry_type AS entry_type FROM ParticipantsTable p " +
                "LEFT JOIN Roster r ON r.user = p.remote_bare_jid_id",
            // The items of a conversation, 1:1 or group.
            "ConversationView" to "SELECT * FROM ItemTable"
        )
    }
}
