package max

/**
 * What the roster table knows about one chat contact: whether it is online (presence available),
 * whether it is a chat contact (in the roster with no subscription still pending) and its status
 * text.
 */
class BuddyStatus(
    @JvmField val jid: String,
    @JvmField val online: Boolean,
    @JvmField val chatEnabled: Boolean,
    @JvmField val text: String?
)
