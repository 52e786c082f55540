package max

/**
 * A chat participant read from a roster row: its JID and the name shown for it.
 */
class ParticipantRow private constructor(val jid: String, val participantName: String) {
    companion object {
        /** Roster columns: 1 is the nickname, 2 the JID. */
        @JvmField
        val projection = arrayOf("_id", "name", "user")

        /** Null without a JID; the name falls back to the JID when the nickname is empty. */
        @JvmStatic
        fun create(jid: String?, nickname: String?): ParticipantRow? {
            if (jid == null) return null
            return ParticipantRow(jid, if (nickname.isNullOrEmpty()) jid else nickname)
        }
    }
}
