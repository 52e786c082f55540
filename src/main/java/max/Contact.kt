/*
 * Models a chat contact or group and builds one from a cursor row. When the address cache knows
 * the address, the cached display name and unread count replace the row's own values. The
 * factories read columns by fixed position, so the cursor's column order must match those
 * positions. Both factories set hidden to false.
 */
package max

import org.koin.core.context.GlobalContext

import android.content.Context
import android.database.Cursor
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class Contact internal constructor(
    override val displayName: String?,
    override val jid: String?,
    override val unreadCount: Long?,
    val presence: PresenceState,
    val isGroup: Boolean,
    val hidden: Boolean
) : ContactInfo {
    /**
     * An unread count of null or 0 gives false; a count of 3 gives true.
     */
    override val hasUnread: Boolean
        get() = unreadCount != null && unreadCount != 0L

    object ContactColumns {
        val projection = arrayOf(
            "_id",
            "name",
            "presence_mode",
            "presence_status",
            "presence_type",
            "status",
            "type",
            "user",
            "entry_type"
        )
    }

    object GroupColumns {
        val projection = arrayOf(
            "_id",
            "group_chat_id",
            "remote_bare_jid_id",
            "user",
            "name",
            "presence_type",
            "presence_mode",
            "presence_status"
        )
    }

    companion object : KoinComponent {
        override fun getKoin(): Koin = GlobalContext.get()

        fun fromContactCursor(context: Context, cursor: Cursor): Contact {
            val jid = cursor.getString(2)
            val name = cursor.getString(4)
            val user = cursor.getString(3)
            // A row counts as a group whenever column 3 is non-null.
            val isGroup = user != null

            // Falls back to the address when the name is null or empty, e.g. name "" with jid
            // "a@b" gives "a@b".
            val displayName = if (!name.isNullOrEmpty()) name else jid

            val contactsRepository: ChatAddressContactCache = GlobalContext.get().get()
            val existingContact = contactsRepository.findContact(jid)

            val presenceType = cursor.getInt(5)
            val presenceMode = cursor.getInt(6)
            val message = cursor.getString(7)
            // Contact rows always pass 0 as the last argument, while group rows pass column 8.
            val presence = PresenceState.fromValues(context, presenceType, presenceMode, message, 0)

            // Without a cache match, the unread count is null, so hasUnread is false.
            return if (existingContact == null) {
                Contact(displayName, jid, null, presence, isGroup, false)
            } else {
                Contact(
                        existingContact.displayName,
                        jid,
                        existingContact.unreadCount,
                        presence,
                        isGroup,
                        false
                )
            }
        }

        fun fromGroupCursor(context: Context, cursor: Cursor): Contact {
            val phone = cursor.getString(7)

            val contactsRepository: ChatAddressContactCache = GlobalContext.get().get()
            val contacts = contactsRepository.findContacts(phone)
            val presenceType = cursor.getInt(4)
            val presenceMode = cursor.getInt(2)
            val message = cursor.getString(3)
            val entryType = cursor.getInt(8)
            val presence = PresenceState.fromValues(context, presenceType, presenceMode, message, entryType)
            // When the cache holds one or more matches for the column 7 address, the name comes
            // from displayNameFor across all matches and the unread count from the first match.
            // Otherwise column 1 supplies the name and the unread count is null. Either way,
            // isGroup is true.
            if (!contacts.isEmpty()) {
                val contactRepo: ContactRepository = GlobalContext.get().get()
                return Contact(
                        contactRepo.displayNameFor(contacts),
                        phone,
                        contacts[0].unreadCount,
                        presence,
                        true,
                        false
                )
            }

            return Contact(
                    cursor.getString(1),
                    phone,
                    null,
                    presence,
                    true,
                    false
            )
        }
    }
}
