package max

/**
 * Columns of a message row as sendQueuedMessages reads them by position: 0 row id, 1 remote JID,
 * 2 conversation id, 3 text, 4 item type.
 */
object MessageProjection {
    @JvmField
    val COLUMNS = arrayOf("_id", "remote_jid", "conversation_id", "text", "type")
}
