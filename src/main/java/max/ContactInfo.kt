package max

/** What a chat list shows for a roster contact or group: its name, address and unread count. */
interface ContactInfo {
    val displayName: String?
    val jid: String?
    val unreadCount: Long?
    val hasUnread: Boolean
}
