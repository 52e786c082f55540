package max

import android.view.View

/**
 * Chat button of a message row: opens the chat with the sender, through their contact when the
 * number has one, else by number or, without a number, by chat address.
 */
class ChatClickListener(
    private val adapter: MessageCursorAdapter,
    private val contact: SenderDetails
) : View.OnClickListener {
    override fun onClick(v: View) {
        MessageCursorAdapter.LOG.logUser("Clicked 'Chat' button on message row")
        val number = contact.number
        val address = contact.chatAddress
        if (number != null) {
            val contactId = adapter.uriProvider.findContact(number)?.contactId ?: 0L
            ChatLauncher.openConversation(adapter.context, contactId, number)
        } else if (address != null) {
            ChatLauncher.openConversation(adapter.context, address)
        }
    }
}
