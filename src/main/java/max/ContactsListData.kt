package max

/**
 * One row of the contacts list: a phone contact, a group contact, a large business-group contact
 * from the directory, or the favourites header.
 */
class ContactsListData(
    @JvmField val contactKind: ContactKind,
    @JvmField val id: Long,
    @JvmField val lookupKey: String?,
    @JvmField val displayName: String?,
    @JvmField var jid: String?,
    @JvmField val hasMultipleLines: Boolean
) {
    enum class ContactKind { CONTACT, GROUP_CONTACT, LARGE_BG_CONTACT, FAVOURITES }

    /** A row with no contact behind it, such as the favourites header. */
    constructor(contactKind: ContactKind) : this(contactKind, -1L, null, null, null, false)

    /** A phone contact. */
    constructor(id: Long, lookupKey: String?, displayName: String?, jid: String?, hasMultipleLines: Boolean) :
        this(ContactKind.CONTACT, id, lookupKey, displayName, jid, hasMultipleLines)

    @JvmField var phoneNumbers: List<String> = emptyList()
    @JvmField var formattedPhoneNumbers: ArrayList<String> = ArrayList()
    /** Chat presence of the contact's chat address, when presence was asked for. */
    @JvmField var presenceState: PresenceState? = null

    /**
     * The key the list is sorted and indexed by: the display name (contacts load by display_name);
     * empty for a row without a name, such as the favourites header, which AlphabetIndexer compares
     * as a space.
     */
    val sortKey: String?
        get() = displayName ?: ""
}
