package max

/**
 * Who left a message in the voicemail and fax lists: the name and number its row shows, the
 * number's type label, whether the number is withheld, the sender's chat address and IM presence
 * (null when not known) and whether a meeting can be started with them.
 */
class SenderDetails(
    @JvmField val name: String,
    @JvmField val number: String?,
    @JvmField val numberType: String?,
    @JvmField val hideNumber: Boolean,
    @JvmField val chatAddress: String?,
    @JvmField val presence: DisplayedPresence?,
    @JvmField val canMeet: Boolean
)
