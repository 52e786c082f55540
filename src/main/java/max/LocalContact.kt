package max

/**
 * A business group contact parsed from the server, as stored in the local BG contacts table:
 * directory number, display name and intercom dialing code (description).
 */
interface LocalContact {
    val directoryNumber: String?
    val description: String?
    fun displayName(): String?
}
