package max

import android.database.ContentObserver
import android.os.Handler

/**
 * Tells a recipients bar that the contacts changed, on the handler's thread.
 */
class ContactsObserver(private val fragment: SelectContactsBarFragment, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        fragment.onContactsUpdated()
    }
}
