package max

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.cysadex.im.IMProvider

/**
 * Reads and writes group contacts and their members through IMProvider (GroupContactTable and
 * GroupContactMemberTable).
 */
object GroupContactManager {
    @JvmField
    val LOG = TaggedLogger(GroupContactManager::class.java)

    /** The group contact's row. */
    @JvmStatic
    fun getGroupContactUri(groupContactId: Long): Uri =
        Uri.withAppendedPath(IMProvider.GROUP_CONTACTS_URI, groupContactId.toString())

    /** The member rows of the group contact. */
    @JvmStatic
    fun getMembersUri(groupContactId: Long): Uri =
        Uri.withAppendedPath(IMProvider.GROUP_CONTACT_MEMBERS_URI, groupContactId.toString())

    /** The group contact, or null when there is no context or no such group contact. */
    @JvmStatic
    fun getGroupContact(context: Context?, groupContactId: Long): GroupContact? {
        if (context == null) return null
        context.contentResolver.query(
            getGroupContactUri(groupContactId), arrayOf("display_name", "num_members"), null, null, null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                return GroupContact(groupContactId, cursor.getString(0), cursor.getInt(1))
            }
        }
        return null
    }

    /** The members of the group contact as chat recipients, in stored order. */
    @JvmStatic
    fun getGroupContactMembers(context: Context?, groupContactId: Long): ArrayList<ImRecipient> {
        val members = ArrayList<ImRecipient>()
        if (context == null) return members
        context.contentResolver.query(getMembersUri(groupContactId), arrayOf("jid"), null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                cursor.getString(0)?.let { members.add(ImRecipient.fromJid(null, it)) }
            }
        }
        return members
    }

    /** Stores the new display name; false when no row was changed. */
    @JvmStatic
    fun renameGroupContact(context: Context?, groupContactId: Long, name: String?): Boolean {
        if (context == null) return false
        val values = ContentValues(1)
        values.put("display_name", name)
        return context.contentResolver.update(getGroupContactUri(groupContactId), values, null, null) > 0
    }

    /** Applies the operations to IMProvider in one batch; false when that fails. */
    @JvmStatic
    fun applyBatch(context: Context?, operations: ArrayList<ContentProviderOperation>): Boolean {
        if (context == null) return false
        return try {
            context.contentResolver.applyBatch(IMProvider.PROVIDER_NAME, operations)
            true
        } catch (e: Exception) {
            LOG.errorWithStack("Group contact batch failed", e)
            false
        }
    }
}
