package max

import android.view.View

/** Meeting button of a message row: invites the sender to a meeting. */
class MeetingClickListener(
    private val adapter: MessageCursorAdapter,
    private val contact: SenderDetails
) : View.OnClickListener {
    override fun onClick(v: View) {
        MessageCursorAdapter.LOG.logUser("Inviting to meeting from voicemail")
        adapter.meetingHelper.inviteParticipant(contact.name, contact.chatAddress, "Voicemail")
    }
}
