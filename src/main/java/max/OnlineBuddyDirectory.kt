package max

import android.content.Context
import android.database.Cursor
import com.cysadex.im.IMProvider
import org.jivesoftware.smack.packet.Presence

/**
 * Looks up chat contacts in the roster table, which RosterManager keeps up to date with each
 * contact's best presence.
 */
class OnlineBuddyDirectory(val context: Context) {

    /** The contact with this bare JID, or null when it is not in the roster. */
    fun getBuddy(jid: String): BuddyStatus? = query("user=?", arrayOf(jid)) { toStatus(it) }

    /**
     * A JID is looked up as it is; a number matches the roster entry whose user part it is
     * ("123" finds "123@domain").
     */
    fun findBuddy(number: String): BuddyStatus? =
        if (number.contains("@")) getBuddy(number)
        else query("user LIKE ?", arrayOf("$number@%")) { toStatus(it) }

    /** The stored presence of the contact, or null when it is not in the roster. */
    fun getPresence(jid: String): PresenceState? = query("user=?", arrayOf(jid)) {
        PresenceState.fromValues(
            context,
            intOr(it, "presence_type", Presence.Type.unavailable.ordinal),
            intOr(it, "presence_mode", -1),
            it.getString(it.getColumnIndexOrThrow("presence_status")),
            intOr(it, "entry_type", 0)
        )
    }

    private fun <T> query(selection: String, args: Array<String>, read: (Cursor) -> T): T? {
        val cursor = context.contentResolver.query(IMProvider.ROSTER_URI, null, selection, args, null) ?: return null
        try {
            return if (cursor.moveToFirst()) read(cursor) else null
        } finally {
            cursor.close()
        }
    }

    private fun toStatus(cursor: Cursor): BuddyStatus {
        val online = intOr(cursor, "presence_type", Presence.Type.unavailable.ordinal) == Presence.Type.available.ordinal
        // status 1 marks a subscription still pending (see RosterManager).
        val chatEnabled = intOr(cursor, "status", 0) != 1
        return BuddyStatus(
            cursor.getString(cursor.getColumnIndexOrThrow("user")),
            online,
            chatEnabled,
            cursor.getString(cursor.getColumnIndexOrThrow("presence_status"))
        )
    }

    private fun intOr(cursor: Cursor, column: String, missing: Int): Int {
        val index = cursor.getColumnIndexOrThrow(column)
        return if (cursor.isNull(index)) missing else cursor.getInt(index)
    }
}
