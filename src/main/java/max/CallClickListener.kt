package max

import android.view.View

/** Call button of a message row: calls the sender's number. */
class CallClickListener(
    private val adapter: MessageCursorAdapter,
    private val contact: SenderDetails
) : View.OnClickListener {
    override fun onClick(v: View) {
        val number = contact.number ?: return
        MessageCursorAdapter.LOG.logUser("Clicked 'Call' button on message row")
        adapter.callActionGuard.makeCall(number, contact.name, adapter.uriProvider.lookupUri(number),
            "Voicemail", false)
    }
}
