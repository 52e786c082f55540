package max

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cysadex.im.frontend.IMActivity

/**
 * Opens a chat conversation in IMActivity, with the extras it reads: the conversation type and,
 * by type, the conversation id, the recipients, or the contact and the SMS number for the picker.
 */
object ChatLauncher {
    private val LOG = TaggedLogger(ChatLauncher::class.java)

    /** For Java callers that reach the launcher through a field. */
    @JvmField
    val launcher: ChatLauncher = this

    /**
     * Opens the conversation of the given type. contactId, lookupKey and smsNumber apply to
     * ONE_TO_ONE_WITH_CONTACT; conversationId to the other types. isSms is carried by the type.
     */
    @JvmStatic
    fun openChat(context: Context, isSms: Boolean, conversationType: ConversationType?, contactId: Long,
                 lookupKey: String?, smsNumber: String?, conversationId: String?) {
        LOG.info("Open chat of type $conversationType, sms: $isSms")
        val intent = Intent(context, IMActivity::class.java)
        intent.putExtra("conversation_summary_type", conversationType)
        intent.putExtra("contact_id", contactId)
        intent.putExtra("contact lookup key", lookupKey)
        intent.putExtra("sms_number_for_picker", smsNumber)
        intent.putExtra("conversation id", conversationId)
        start(context, intent)
    }

    /** Opens the one-to-one chat with a contact; smsNumber, when given, is preset in the picker. */
    @JvmStatic
    fun openContactChat(context: Context, contactId: Long, smsNumber: String?) {
        openChat(context, false, ConversationType.ONE_TO_ONE_WITH_CONTACT, contactId, null, smsNumber, null)
    }

    /** Opens a one-to-one conversation by its id (a JID), with no contact. */
    @JvmStatic
    fun openConversation(context: Context, conversationId: String) {
        openChat(context, false, ConversationType.ONE_TO_ONE_NO_CONTACT, 0L, null, null, conversationId)
    }

    /** Opens the chat with a number: through the contact when contactId is set, else by number. */
    @JvmStatic
    fun openConversation(context: Context, contactId: Long, number: String) {
        if (contactId != 0L) {
            openContactChat(context, contactId, number)
        } else {
            openNewChat(context, number)
        }
    }

    /** Opens the SMS conversation with a number that belongs to no contact. */
    @JvmStatic
    fun openNewChat(context: Context, number: String) {
        openConversation(context, ChatMessageStore.getConversationRepository().buildRemoteDomainAddress(number))
    }

    /** Opens a group chat; recipients, when given, are the participants to resolve. */
    @JvmStatic
    fun openGroupChat(context: Context, recipients: ArrayList<ImRecipient>?, conversationId: String) {
        val intent = Intent(context, IMActivity::class.java)
        intent.putExtra("conversation_summary_type", ConversationType.GROUP_CHAT)
        intent.putExtra("conversation id", conversationId)
        if (recipients != null) {
            intent.putParcelableArrayListExtra("recipients", recipients)
        }
        start(context, intent)
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
