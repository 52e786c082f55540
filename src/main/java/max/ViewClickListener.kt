package max

import android.view.View

/** View button of a message row: shows the sender's contact, or offers to add the number. */
class ViewClickListener(
    private val adapter: MessageCursorAdapter,
    private val contact: SenderDetails
) : View.OnClickListener {
    override fun onClick(v: View) {
        MessageCursorAdapter.LOG.logUser("Clicked 'View' button on message row")
        val number = contact.number ?: return
        val uri = adapter.uriProvider.lookupUri(number)
        if (uri != null) {
            adapter.contactsHelper.viewContact(adapter.context, uri)
        } else {
            adapter.contactsHelper.createContact(adapter.context, number, 0, null)
        }
    }
}
