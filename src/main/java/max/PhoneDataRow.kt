package max

/** One phone row of the contacts provider: the contact it belongs to, its display name and number. */
data class PhoneDataRow(val contactId: Long, val displayName: String?, val number: String?)
