package max

import android.provider.ContactsContract.CommonDataKinds
import java.util.Comparator

/**
 * A comparator for comparing Data entity objects within Contact objects. This compares the MimeTypes and
 * subtypes to also sort like-for-like between two contacts.
 */
internal class ContactDataComparator : Comparator<ContactAddressItem?> {
    override fun compare(lhs: ContactAddressItem?, rhs: ContactAddressItem?): Int {
        // Null items sort after every non-null item, and two nulls are equal.
        if (lhs == null && rhs == null) {
            return 0
        }

        if (lhs == null) {
            return 1
        }

        if (rhs == null) {
            return -1
        }

        // Firstly, compare the mime types.
        if (lhs.mimeType != null && rhs.mimeType != null && lhs.mimeType != rhs.mimeType) {
            // Whichever mime type comes first in the list wins. If neither is listed, or either is
            // null, this step decides nothing and the subtype step runs.
            for (mimeType in mimeTypes) {
                if (mimeType == lhs.mimeType) {
                    return -1
                }

                if (mimeType == rhs.mimeType) {
                    return 1
                }
            }
        }

        // Mime types are the same, compare the subtypes in the appropriate list
        // depending on whether both are phones item.
        val priorities = if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE == lhs.mimeType) phonePriority else otherPriority
        // The subtype list is picked from lhs alone, so when the mime types differ and are
        // unlisted, the lhs list applies to both. Example: a mobile phone against a work phone
        // returns 1, because TYPE_WORK comes first in phonePriority.
        if (lhs.typeId != rhs.typeId) {
            // If neither type id is in the list, this loop decides nothing and the primary flag is
            // compared next.
            for (i in priorities.indices) {
                when (priorities[i]) {
                    lhs.typeId -> return -1
                    rhs.typeId -> return 1
                }
            }
        }

        // Next, sort on the primary flag.
        if (lhs.isPrimary != rhs.isPrimary) {
            // Primary items sort ahead of non-primary ones.
            return if (lhs.isPrimary) -1 else 1
        }

        // Lastly, sort on the sort_key but only if they are both set and not the same.
        return if (lhs.sortKey() != null && rhs.sortKey() != null && lhs.sortKey() != rhs.sortKey()) {
            // This runs only when both keys are set and differ; otherwise the items compare equal.
            lhs.sortKey()!!.compareTo(rhs.sortKey()!!)
        } else 0
    }

    companion object {
        /**
         * The order that we order different types of data, from top, which should be near the top of the
         * contact list, to bottom (at the very bottom). Phone numbers are sub-sorted below via the
         * phone subtypes.
         */
        private val mimeTypes = arrayOf(
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE, // Phones.
                "vnd.com.cysadex.accession.android/im", // Any message types.
                CommonDataKinds.Email.CONTENT_ITEM_TYPE, // Emails.
                CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, // Nicknames.
                CommonDataKinds.Organization.CONTENT_ITEM_TYPE, // Organisations.
                CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, // Postal addresses.
                CommonDataKinds.Note.CONTENT_ITEM_TYPE // Notes.
        )

        /**
         * The order that we order different types of phones.
         */
        val phonePriority = intArrayOf(CommonDataKinds.Phone.TYPE_WORK,
                CommonDataKinds.Phone.TYPE_MOBILE,
                CommonDataKinds.Phone.TYPE_HOME,
                CommonDataKinds.Phone.TYPE_OTHER,
                CommonDataKinds.Phone.TYPE_CALLBACK,
                CommonDataKinds.Phone.TYPE_PAGER,
                CommonDataKinds.Phone.TYPE_CUSTOM,
                CommonDataKinds.Phone.TYPE_FAX_WORK,
                CommonDataKinds.Phone.TYPE_FAX_HOME)

        /**
         * An alternative ordering of phone types, with mobile ahead of work. Not used by compare.
         */
        val altPriority = intArrayOf(CommonDataKinds.Phone.TYPE_MOBILE, CommonDataKinds.Phone.TYPE_WORK, CommonDataKinds.Phone.TYPE_HOME, CommonDataKinds.Phone.TYPE_OTHER, CommonDataKinds.Phone.TYPE_CALLBACK, CommonDataKinds.Phone.TYPE_PAGER, CommonDataKinds.Phone.TYPE_CUSTOM, CommonDataKinds.Phone.TYPE_FAX_WORK, CommonDataKinds.Phone.TYPE_FAX_HOME)

        /**
         * The sub ordering that we order items that are *not* phone numbers by.
         */
        val otherPriority = intArrayOf(CommonDataKinds.Email.TYPE_WORK, CommonDataKinds.Email.TYPE_MOBILE, CommonDataKinds.Email.TYPE_HOME, CommonDataKinds.Email.TYPE_OTHER, CommonDataKinds.Email.TYPE_CUSTOM)
    }
}
