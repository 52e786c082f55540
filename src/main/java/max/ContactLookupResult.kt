package max

/**
 * The result of looking up a contact by number or chat address. A lookup fills in the fields and
 * then calls [complete], which tells the owner through [onLookupComplete].
 */
open class ContactLookupResult {
    /** The name to show: the contact's name when found, otherwise what the lookup was given. */
    var displayName: String? = null
    /** The name of the matched phone contact, null when none matched. */
    var contactName: String? = null
    /** The label of the matched number (its type, such as "Mobile"). */
    var label: String? = null
    var number: String? = null
    var contactId: Long? = null
    var lookupKey: String? = null
    var isComplete = false
        private set

    fun complete() {
        isComplete = true
        onLookupComplete()
    }

    open fun onLookupComplete() {}
}
