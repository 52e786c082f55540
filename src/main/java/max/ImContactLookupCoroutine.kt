package max

/**
 *  Executes a contact lookup for the given input
 *
 *  @param contactLookup The contact lookup instance
 */
internal suspend fun executeSynchronously(contactLookup: ContactLookupRequest, input: String) {
    // Calls lookup directly; this function switches no dispatcher itself.
    contactLookup.execute(input)
}
