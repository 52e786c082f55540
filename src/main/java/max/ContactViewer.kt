package max

import android.app.Activity
import android.content.ContentUris
import android.provider.ContactsContract

/**
 * Opens a contact from a chat: a group contact in the group contact screen, any other through
 * ContactIntents (by lookup key when one is given). isSms only says where the request came from;
 * the details screens take no such option, so it is only logged, as ContactDetailsLauncher does.
 */
object ContactViewer {
    private val LOG = TaggedLogger(ContactViewer::class.java)

    @JvmStatic
    fun viewContact(activity: Activity, contactId: Long, lookupKey: String?, isSms: Boolean,
                    isGroupContact: Boolean, readOnly: Boolean) {
        LOG.info("View contact $contactId, sms: $isSms, group: $isGroupContact, read only: $readOnly")
        if (isGroupContact) {
            GroupContactActions(activity).viewGroupContact(contactId, readOnly)
        } else {
            val uri = if (lookupKey.isNullOrEmpty()) {
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
            } else {
                ContactsContract.Contacts.getLookupUri(contactId, lookupKey)
            }
            ContactIntents(activity).viewContact(activity, uri)
        }
    }
}
