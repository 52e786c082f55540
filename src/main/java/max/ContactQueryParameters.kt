package max

/**
 * What a contacts query (ContactsLoader) lists. ContactSearchLoader compares two of these to
 * reuse its cached result, so equality covers every field.
 */
data class ContactQueryParameters(
    /** Roster query: also lists phone contacts that have a number. */
    val includeWithPhoneNumber: Boolean = false,
    val includeBgLines: Boolean = false,
    /** Lists the chat roster instead of all phone contacts. */
    val fromRosterOnly: Boolean = false,
    /** Roster query: drops members that are not online. */
    val onlineOnly: Boolean = false,
    /** Roster query: only roster members, no phone-number branch. */
    val withoutPhoneNumbers: Boolean = false,
    val includePresence: Boolean = false,
    val includeLargeBg: Boolean = false,
    val countRawContacts: Boolean = false
)
