package max

/**
 * A name resolved for a chat address: from the phone contacts (contactId, lookupKey), from the
 * IM roster (photoId), or a formatted number or JID. ambiguous marks a number that matched more
 * than one contact.
 */
class ResolvedContact(
    val name: String?,
    val contactId: Long,
    val lookupKey: String? = null,
    val ambiguous: Boolean = false,
    val photoId: String? = null
) {
    /** Roster columns read by ConversationRepository.lookupContact: 1 is the avatar, 2 the name. */
    object Columns {
        val projection = arrayOf("_id", "avatar", "name")
    }

    companion object {
        /** A roster row without a name gives null, so the caller falls back to a nickname. */
        fun fromRow(name: String?, photoId: String?): ResolvedContact? =
            if (name == null) null else ResolvedContact(name, 0L, photoId = photoId)
    }
}
