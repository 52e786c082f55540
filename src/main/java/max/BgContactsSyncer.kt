/*
 * Syncs a contact list received as JSON for a BG Line session, sending it either to the roster or
 * to the local contacts provider. Subclasses supply the parsing, the contact type and the roster
 * conversion. processData stores a sync timestamp and then uses the account's COS-limited setting
 * to pick the target. On the provider side, it compares the stored rows of this type with the new
 * list by directory number. It then applies inserts, updates and deletes in one batch while
 * holding the manager's lock, and a static stop flag can cut this short.
 */
package max

import org.koin.core.Koin

import android.content.ContentProviderOperation
import android.content.OperationApplicationException
import android.os.RemoteException

import com.cysadex.contacts.ContactsProvider

import org.json.JSONException
import org.json.JSONObject

abstract class BgContactsSyncer(name: String?, @JvmField protected val commandContext: CommandContext?, @JvmField protected val session: SiSession) :
    BaseSubscriber(name, commandContext) {

    companion object {
        private val LOG = TaggedLogger(BgContactsSyncer::class.java)
    }

    /**
     * Collaborators are resolved from Koin on first use, and the lock makes each initializer run
     * once.
     */
    private val updater: ContactsSyncer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ContactsSyncer>()
    }
    private val contactsManager: LargeBgContactManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<LargeBgContactManager>()
    }
    private val featureFlags: FeatureFlags by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<FeatureFlags>()
    }

    override fun isSupported(): Boolean {
        // Only supported for a BG Line session
        val isBgLine = session.domain == "bgLine"

        val description = "Is supported? isBgLine: $isBgLine session: $session"

        return isBgLine
    }

    private val settings: AccountSettings by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<AccountSettings>()
    }

    @Throws(JSONException::class)
    override fun processData(
        data: JSONObject,
        relsJson: JSONObject?,
        disableContactsFeature: Boolean
    ) {
        // Record the time of this sync whenever we sync the contact list
        //
        // If we are not able to get the mailbox time, it is not stored
        try {
            // If the mailbox clock cannot be read, the timestamp is skipped but the sync still
            // runs.
            // Throws MailboxException when there is no mailbox, as in ContactsSyncTrigger.
            context.queueHolder.workManager
            // The timestamp is written before any parsing, so it stays stored even if parsing or
            // the batch fails afterwards.
            AccountTypes.putLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastBGContactsUpdateTime",
                               context.currentTimeMillis())
        } catch (la: MailboxException) {
            LOG.warn("Failed store last contact update time $la")
        }

        var updatedContacts = parseContacts(data);
        // Exactly one target receives the contacts. For example, 5 parsed contacts with
        // isCosLimited false give the roster all 5 and the provider an empty list, so every stored
        // row of this type is then deleted.
        val rosterContacts = if (!settings.isCosLimited) updatedContacts else listOf<LocalContact>()

        if (!settings.isCosLimited) {
            updatedContacts = listOf<LocalContact>()
        }

        updater.syncContacts(toContactUpdate(rosterContacts))

        val manager = contactsManager
        val contactType = getContactType()
        synchronized(manager) {
            LargeBgContactManager.LOG.info("Started syncing BG contacts with type $contactType")
            // The flag is cleared first, so only a stop requested during this sync ends it.
            LargeBgContactManager.stopRequested = false
            val contentResolver = context.contentResolver
            val ops = ArrayList<ContentProviderOperation>()
            // Only rows of this type are read, keyed by directory number, but the updates and
            // deletes below select by number alone.
            val existingContacts =
                manager.queryContacts(contentResolver, "type = ?", arrayOf(contactType.position.toString()))
            // Numbers still stored that are not in the new contact list get deleted
            val staleNumbers = existingContacts.keys.toMutableList()
            for (contact in updatedContacts) {
                // Returning here leaves processData with nothing applied and the finished message
                // not logged.
                if (LargeBgContactManager.stopRequested) {
                    LargeBgContactManager.LOG.info("Stop update loop due to exit request")
                    return
                }
                val number = contact.directoryNumber
                val values = manager.buildContentValues(
                    contact.displayName() ?: "",
                    number ?: "",
                    contact.description ?: "",
                    contactType
                )
                // Unknown numbers are inserted, and known ones are updated only when their built
                // values differ from the stored ones. Unchanged contacts produce no operation.
                if (number !in staleNumbers) {
                    ops.add(ContentProviderOperation.newInsert(ContactsProvider.contentUri).withValues(values).build())
                } else if (existingContacts[number] != values) {
                    ops.add(ContentProviderOperation.newUpdate(ContactsProvider.contentUri)
                        .withSelection("directory_number = ?", arrayOf(number)).withValues(values).build())
                }
                staleNumbers.remove(number)
            }
            // With stored numbers 100 and 200 and a new list of 200 and 300, 200 is updated or
            // left alone, 300 is inserted and 100 is deleted.
            for (number in staleNumbers) {
                ops.add(ContentProviderOperation.newDelete(ContactsProvider.contentUri)
                    .withSelection("directory_number = ?", arrayOf(number)).build())
            }
            // Batch failures are logged and swallowed, so processData still returns normally.
            try {
                contentResolver.applyBatch("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.contacts", ops)
            } catch (e: OperationApplicationException) {
                LargeBgContactManager.LOG.error("Failed to apply batch operations $e")
            } catch (e: RemoteException) {
                LargeBgContactManager.LOG.error("Failed to apply batch operations $e")
            }
            LargeBgContactManager.LOG.info("Finished syncing BG contacts")
        }
    }

    abstract fun getContactType(): ContactsTableContract.SwitchState
    /**
     * A JSONException thrown here propagates out of processData before any sync work.
     */
    @Throws(JSONException::class)
    abstract fun parseContacts(json: JSONObject): List<LocalContact>
    abstract fun toContactUpdate(contacts: List<LocalContact>): RosterContactList

}
