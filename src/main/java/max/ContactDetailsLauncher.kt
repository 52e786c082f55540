package max

import android.app.Activity
import android.provider.ContactsContract

/**
 * Opens the details of a contact matched to a number or chat address: through its contact id and
 * lookup key when known, else by looking the number up. ContactIntents picks the in-app or the
 * native details screen; a number that matches no contact gives a toast there.
 */
object ContactDetailsLauncher {
    private val LOG = TaggedLogger(ContactDetailsLauncher::class.java)

    /**
     * allowAddToMeeting, allowNewGroup and readOnly say what the details screen may offer; the
     * screens reached through ContactIntents take no such options, so they are only logged.
     */
    @JvmStatic
    fun launch(activity: Activity, contact: ContactDetails, allowAddToMeeting: Boolean,
               allowNewGroup: Boolean, readOnly: Boolean) {
        LOG.info("View contact, add to meeting: $allowAddToMeeting, new group: $allowNewGroup, read only: $readOnly")
        val intents = ContactIntents(activity)
        val contactId = contact.contactId
        if (contactId != null && contactId != 0L) {
            intents.viewContact(activity, ContactsContract.Contacts.getLookupUri(contactId, contact.lookupKey))
        } else {
            intents.viewContactByNumber(activity, contact.number)
        }
    }

    /** A chat contact row: its jid is the address it is looked up by. */
    @JvmStatic
    fun launch(activity: Activity, contact: ContactInfo, allowAddToMeeting: Boolean,
               allowNewGroup: Boolean, readOnly: Boolean) {
        launch(activity, ContactDetails(contact.displayName, contact.jid, null), allowAddToMeeting,
                allowNewGroup, readOnly)
    }
}
