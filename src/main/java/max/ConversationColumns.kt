package max

/**
 * Columns of the chat list. PROJECTION is read from ConversationListView (IMProvider.CHAT_URI);
 * COLUMNS are the rows ConversationSummaryLoader builds: the projection at the same positions,
 * then the summary columns at the positions the chat list reads (conversation type 22, contact id
 * 23, number available 24).
 */
object ConversationColumns {
    const val ID = 0
    const val CONVERSATION_ID = 1
    const val UNREAD_COUNT = 2
    const val DATE = 4
    const val ACTION_ID = 5
    const val TEXT = 6
    const val MUTED = 10
    const val STATUS_JOINED = 11
    const val TYPE = 14
    const val IS_SMS = 15
    const val CONVERSATION_TYPE = 22
    const val CONTACT_ID = 23
    const val NUMBER_AVAILABLE = 24

    @JvmField
    val PROJECTION = arrayOf(
        "_id",
        "conversation_id",
        "count",
        "remote_jid",
        "date",
        "delivery_report",
        "text",
        "dir",
        "delivery_state",
        "nick",
        "notifications_id",
        "status_joined",
        "subject_id",
        "item_table_type",
        "type"
    )

    /** Positions 16 to 21 are unused; they keep the summary columns where they are read. */
    @JvmField
    val COLUMNS = PROJECTION + arrayOf(
        "is_sms",
        "unused_16",
        "unused_17",
        "unused_18",
        "unused_19",
        "unused_20",
        "unused_21",
        "conversation_type",
        "contact_id",
        "number_available"
    )
}
