package max

import org.koin.core.context.GlobalContext

/**
 * Looks a phone number up among the phone's contacts and fills in the matched contact's name,
 * id and lookup key. Without a match the name falls back to the number formatted for display.
 */
class PhoneContactLookup(details: ContactLookupResult, dispatcherProvider: DispatcherProvider = DispatcherProvider()) :
    ContactLookup(details, dispatcherProvider) {

    private val contacts: ContactNumberLookup by lazy { GlobalContext.get().get<ContactNumberLookup>() }

    override suspend fun prepareLookup(remoteMri: String) {
        details.number = remoteMri
        val entry = contacts.findContact(remoteMri) ?: return
        details.contactName = entry.displayName
        details.displayName = entry.displayName
        details.contactId = entry.contactId
        details.lookupKey = entry.lookupKey
    }

    override suspend fun lookupName(remoteMri: String): String? = contacts.lookupDisplayName(remoteMri)

    /** Looks the number up and completes the result; a null number completes with no name. */
    suspend fun lookupContact(number: String?) = execute(number)
}
