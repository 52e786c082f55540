package max

/**
 *  Executes a contact lookup for the given input
 *
 *  @param contactLookup The contact lookup instance
 */
internal suspend fun executeSynchronously(contactLookup: IMContactLookup, input: String) {
    // Calls lookup directly; this function switches no dispatcher itself.
    contactLookup.lookup(input)
}
