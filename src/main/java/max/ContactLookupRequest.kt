package max

import org.koin.core.context.GlobalContext

/**
 * Looks an IM address up among the phone's contacts. Only a single matching contact counts (as in
 * [ImRecipient.contactId]); otherwise the name falls back to the address itself.
 */
class ContactLookupRequest(details: ContactLookupResult) : ContactLookup(details, DispatcherProvider()) {

    private val contacts: ContactRepository by lazy { GlobalContext.get().get<ContactRepository>() }

    override suspend fun prepareLookup(remoteMri: String) {
        val matches = contacts.lookupContacts(remoteMri)
        if (matches.size == 1) {
            val entry = matches[0]
            details.contactName = entry.displayName
            details.displayName = entry.displayName
            details.contactId = entry.contactId
            details.lookupKey = entry.lookupKey
        }
    }

    override suspend fun lookupName(remoteMri: String): String? = remoteMri
}

/** Looks the IM address up and completes the result; a null address completes with no name. */
suspend fun ContactLookupRequest.lookup(imAddress: String?) = execute(imAddress)
