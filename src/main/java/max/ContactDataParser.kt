package max

import android.content.res.Resources
import android.database.Cursor
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone

/**
 * Picks a contact's preferred phone number or email address from its data rows.
 */
class ContactDataParser(private val contactUtils: ContactUtils, private val rawContactResolver: RawContactResolver) {
    /**
     * From rows as given by ContactUtils.queryContactData (mimetype, value, type, label), the row of
     * mimeType whose type comes first in priority (types not listed come last, ties go to the
     * earlier row). Returns [type label, value], both null when the contact has no such row.
     */
    fun getPreferredData(cursor: Cursor, mimeType: String, priority: IntArray): Array<String?> {
        var best: Array<String?> = arrayOf(null, null)
        var bestRank = Int.MAX_VALUE
        cursor.moveToPosition(-1)
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != mimeType) continue
            val type = if (cursor.isNull(2)) 0 else cursor.getInt(2)
            val rank = priority.indexOf(type).let { if (it < 0) priority.size else it }
            if (rank < bestRank) {
                bestRank = rank
                val label = cursor.getString(3)
                val typeLabel = if (mimeType == Email.CONTENT_ITEM_TYPE) {
                    Email.getTypeLabel(Resources.getSystem(), type, label)
                } else {
                    Phone.getTypeLabel(Resources.getSystem(), type, label)
                }
                best = arrayOf(typeLabel?.toString(), cursor.getString(1))
            }
        }
        return best
    }
}
