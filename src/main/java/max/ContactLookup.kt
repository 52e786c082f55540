package max

import kotlinx.coroutines.withContext

/** Base class for asynchronous contact name lookups */
abstract class ContactLookup(val details: ContactLookupResult, val dispatcherProvider: DispatcherProvider
) {

    companion object {
        private val LOG = TaggedLogger(ContactLookup::class.java)
    }

    /**
     * Executes the lookup
     * Sets the displayName against the contact details when completed
     */
    suspend fun execute(remoteMri: String?, displayName: String? = null) {
        PrivacyHasher.hashWithSalt(remoteMri)
        // With no MRI there is nothing to look up, so the caller's name is stored as given, even
        // if null or empty.
        if (remoteMri.isNullOrEmpty()) {
            details.displayName = displayName
        } else {
            withContext(dispatcherProvider.backgroundWorker) {
                prepareLookup(remoteMri)

                // An empty name after prepareLookup falls back to the caller's name, then to
                // lookupName.
                if (details.displayName.isNullOrEmpty()) {
                    handleFailedLookup(remoteMri, displayName)
                }
            }
        }

        // Mark the result as complete
        details.complete()
    }

    /**
     * Prepares for the lookup phase of the process
     */
    abstract suspend fun prepareLookup(remoteMri: String)

    /**
     * Looks up the contact name
     * @return the name, or null if not found
     */
    abstract suspend fun lookupName(remoteMri: String): String?

    /**
     * Handles a failed lookup: uses the display name provided with the lookup request,
     * or looks the name up if none was provided
     */
    suspend fun handleFailedLookup(remoteEndpoint: String, displayName: String?) {
        // An empty supplied name counts as absent. If lookupName then returns null, displayName
        // stays null.
        details.displayName = displayName.takeUnless { it.isNullOrEmpty() } ?: lookupName(remoteEndpoint)
    }
}
