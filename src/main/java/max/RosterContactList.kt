/*
 * Contact group in which selecting a contact can add it to the chat roster through AppService. A
 * contact counts as selectable when its formatted work email equals the group's accountName. On
 * selection, if the subclass enables the roster and lookupContactId yields a chat address, the
 * address and the names are logged only in hashed form. An add-to-roster intent carrying a
 * RosterResultReceiver then goes to the service, and that receiver logs any failure.
 */
package max

import org.koin.core.context.GlobalContext

import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.content.Context
import android.content.Intent
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService

abstract class RosterContactList(context: Context, dataProvider: List<SyncableContact>, fileName: String) :
    ContactGroupBase(R.string.contacts_bg_line, "bglines", false, dataProvider, fileName),
    KoinComponent {

    companion object {
        val logger = TaggedLogger(RosterContactList::class.java)
    }

    /**
     * Resolved from the global Koin context on the first selectability check.
     */
    private val nameFormatterLazy: Lazy<PhoneNumberFormatter> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, { getKoin().get<PhoneNumberFormatter>() })
    private val context: Context = context

    override fun isContactSelectable(contact: SyncableContact): Boolean {
        val emailAddress = contact.getEmailWork()
        // A contact is selectable only when the formatter's output for its work email equals
        // accountName exactly.
        return accountName == nameFormatterLazy.value.formatForContact(emailAddress)
    }

    /**
     * If the Person is chattable and roster is enabled, then add them to
     * the roster.
     */
    override fun onContactSelected(contact: SyncableContact) {
        if (!isRosterEnabled()) {
            return
        }
        // The cast throws ClassCastException for any contact that is not a BusinessGroupContact,
        // and a null address skips the roster step.
        val chatAddress = (contact as BusinessGroupContact).lookupContactId()
        if (chatAddress != null) {

            logger.info(
                "Ensuring JID " +
                        PrivacyHasher.hashWithSalt(chatAddress) +
                        " is added to the roster. Family name: " +
                        PrivacyHasher.hashWithSalt(contact.lastName) + ", " +
                        "Given name:" +
                        PrivacyHasher.hashWithSalt(contact.firstName) +
                        ", Full name: " +
                        PrivacyHasher.hashWithSalt(contact.getDisplayName())
            )

            // Add the contact to the roster.
            val receiver = RosterResultReceiver(chatAddress, null)
            // The receiver travels inside the intent so that the service's reply reaches
            // RosterResultReceiver, and the display name goes along as the nickname.
            val rosterIntent = Intent(getContext(), AppService::class.java)
            rosterIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.ADD_TO_ROSTER"
            rosterIntent.putExtra("receiver", receiver)
            rosterIntent.putExtra("remote jid", chatAddress)
            rosterIntent.putExtra("nickname", contact.getDisplayName())
            getContext().startService(rosterIntent)
        } else {
            logger.info("No chat address for this contact, don't add to the contact to the roster")
        }
    }

    override fun getContext(): Context {
        return this.context
    }

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    /**
     * When this returns false, selecting a contact does nothing.
     */
    abstract fun isRosterEnabled(): Boolean
}
