package max

import android.database.Cursor

/**
 * One row of the chat list (ConversationColumns.COLUMNS), taken from the current row of a
 * ConversationListView cursor read with ConversationColumns.PROJECTION. The date is kept as a
 * string and the unread count as an Int (0 when null); a null action id stays null.
 */
class ConversationSummary(
    cursor: Cursor,
    type: ConversationType,
    isSms: Boolean,
    contactId: Long?,
    numberAvailable: Int
) {
    val values: Array<Any?> = arrayOfNulls(ConversationColumns.COLUMNS.size)

    init {
        for (i in ConversationColumns.PROJECTION.indices) {
            values[i] = when {
                i == ConversationColumns.UNREAD_COUNT -> cursor.getInt(i)
                cursor.isNull(i) -> null
                i == ConversationColumns.DATE -> cursor.getString(i)
                cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER -> cursor.getInt(i)
                else -> cursor.getString(i)
            }
        }
        values[ConversationColumns.ID] = cursor.getLong(ConversationColumns.ID)
        values[ConversationColumns.IS_SMS] = if (isSms) 1 else 0
        values[ConversationColumns.CONVERSATION_TYPE] = type.ordinal
        values[ConversationColumns.CONTACT_ID] = contactId
        values[ConversationColumns.NUMBER_AVAILABLE] = numberAvailable
    }

    companion object {
        val LOG = TaggedLogger(ConversationSummary::class.java)

        /** Adds a row with no contact for the cursor's current row. */
        fun addSummary(cursor: Cursor, rows: MutableList<ConversationSummary>, type: ConversationType, isSms: Boolean) {
            LOG.debug("Add conversation summary ($type) for conversation ID:${cursor.getString(ConversationColumns.CONVERSATION_ID)}, isSms: $isSms")
            rows.add(ConversationSummary(cursor, type, isSms, null, 0))
        }
    }
}
