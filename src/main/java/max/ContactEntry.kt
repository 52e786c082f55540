package max

/**
 * A phone contact found for a chat address: its name, the address it was found by and its
 * contact id (which Contact.unreadCount carries to its readers).
 */
class ContactEntry(
    val displayName: String?,
    @JvmField val address: String?,
    val unreadCount: Long?
)
