package max

/**
 * A phone contact found for a chat address: its name, the address it was found by and the
 * number of unread chat messages from that address (null when there are none).
 */
class ContactEntry(
    val displayName: String?,
    @JvmField val address: String?,
    val unreadCount: Long?
)
