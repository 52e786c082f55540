package max

/**
 * One member of a group contact: the contact id and chat address it is stored under. Data class,
 * so a set of members holds each id and address pair once.
 */
data class ImContactDetails(val imContactId: Long, val jid: String)
