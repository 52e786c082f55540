package max

import android.content.Context
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Text for group chat event rows in the chat history. Event types are those GroupChatManager,
 * MessageReceiver and RoomListener record: 1 joined, 2 we joined, 4 left, 5 we left, 6 subject
 * changed, 7 we changed the subject, 8 a participant was removed, 9 and 11 we were removed,
 * 10 we removed a participant.
 */
object GroupItemFormatter {

    /** Whether the event names another participant as its actor (the row's sender column). */
    fun hasSender(entryType: Int): Boolean =
        entryType == 1 || entryType == 4 || entryType == 6 || entryType == 8

    fun format(context: Context, entryType: Int, sender: String?, invitee: String?, subject: String?): String {
        val someone = context.getString(R.string.im_group_event_someone)
        val who = sender ?: someone
        val whom = invitee ?: someone
        val topic = subject ?: ""
        return when (entryType) {
            1 -> context.getString(R.string.im_group_event_joined, who)
            2 -> context.getString(R.string.im_group_event_you_joined)
            4 -> context.getString(R.string.im_group_event_left, who)
            5 -> context.getString(R.string.im_group_event_you_left)
            6 -> context.getString(R.string.im_group_event_subject_changed, who, topic)
            7 -> context.getString(R.string.im_group_event_you_changed_subject, topic)
            8 -> context.getString(R.string.im_group_event_removed, who, whom)
            9, 11 -> context.getString(R.string.im_group_event_you_were_removed)
            10 -> context.getString(R.string.im_group_event_you_removed, whom)
            else -> ""
        }
    }
}
