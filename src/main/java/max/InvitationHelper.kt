package max

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import com.cysadex.engine.AppService
import com.cysadex.im.frontend.textsender.TextSender

/**
 * Invites recipients into a group chat through AppService and follows the results of group
 * creation and invitation. Only the receivers still pending act on their result: clearPending,
 * cancel and destroy drop them.
 */
class InvitationHelper(val fragment: TextSender, val imSystem: ConversationRepository, val handler: Handler) {

    private val pending = HashSet<ResultReceiver>()

    /**
     * Result of CREATE_GROUP_CHAT. On success the new conversation becomes the sender's, the
     * recipients are invited and the message waiting in the text box is sent to the group.
     */
    inner class CreateGroupChatReceiver(handler: Handler, val recipients: Array<ImRecipient>) : ResultReceiver(handler) {
        init {
            pending.add(this)
        }

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            if (!pending.remove(this)) {
                LOG.info("Group chat creation result no longer wanted")
                return
            }
            fragment.awaitingSubject = false
            val code = ResultCode.values()[resultCode]
            val conversationId = resultData?.getString("conversation id")
            if (code.isSuccess() && conversationId != null) {
                LOG.info("Group chat created: $conversationId")
                fragment.updateConversationId(conversationId)
                invite(recipients, conversationId)
                if (fragment.isAdded) {
                    fragment.onSendClick(false)
                }
            } else {
                LOG.info("Group chat creation failed: $code")
                fragment.context?.let { ConversationUris.showSendFailure(it, code, 0, null) }
                fragment.groupChatListener?.onCancelled()
            }
        }
    }

    /** Result of INVITE_GROUP_CHAT_PARTICIPANTS; a failure is shown to the user. */
    inner class InviteReceiver(handler: Handler) : ResultReceiver(handler) {
        init {
            pending.add(this)
        }

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            if (!pending.remove(this)) {
                return
            }
            val code = ResultCode.values()[resultCode]
            LOG.info("Invitation result: $code")
            if (!code.isSuccess()) {
                fragment.context?.let { ConversationUris.showSendFailure(it, code, 0, null) }
            }
        }
    }

    /**
     * Invites the recipients into the group chat: the given conversation, else the sender's
     * current one.
     */
    fun invite(recipients: Array<ImRecipient>, conversationId: String?) {
        val target = conversationId ?: fragment.conversationId
        val activity = fragment.activity
        if (target == null || activity == null) {
            LOG.warn("Cannot invite without a group chat and an activity")
            return
        }
        val jids: Array<String> = ConversationUris.getJids(recipients, imSystem)
        LOG.info("Invite ${jids.size} participants to $target")
        val intent = Intent(activity, AppService::class.java)
        intent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.INVITE_GROUP_CHAT_PARTICIPANTS"
        intent.putExtra("receiver", InviteReceiver(handler))
        intent.putExtra("remote jids", jids)
        intent.putExtra("conversation id", target)
        activity.startService(intent)
    }

    /** Results still to come are ignored from now on. */
    fun clearPending() {
        pending.clear()
    }

    /** Gives up a group creation in progress. */
    fun cancel() {
        LOG.info("Cancel pending invitations")
        clearPending()
        fragment.awaitingSubject = false
    }

    fun destroy() {
        clearPending()
    }

    companion object {
        private val LOG = TaggedLogger(InvitationHelper::class.java)
    }
}
