package max

/**
 * A group contact as stored in GroupContactTable: its row id, display name and member count.
 */
class GroupContact(
    @JvmField val id: Long,
    @JvmField var name: String?,
    @JvmField val memberCount: Int
)
