package max

import android.content.Intent
import android.os.Handler
import androidx.fragment.app.Fragment
import com.cysadex.engine.AppService
import org.jivesoftware.smackx.ChatState

/**
 * Tells the other participants of the open conversation about the user's chat state, through
 * AppService's CHAT_STATE_CHANGED action. A state is sent only when it changes. Composing turns
 * into paused when no new state arrives within PAUSE_DELAY_MS; run() does that on handler.
 */
class ChatStateController(val fragment: Fragment, val imSystem: ConversationRepository, val handler: Handler) :
    Runnable {
    var running: Boolean = true
    private var state: ChatState? = null
    private var remoteJids: Array<String> = emptyArray()
    private var conversationId: String? = null

    /** A new recipient set starts with no state sent. */
    fun setRecipients(recipients: Array<ImRecipient>, conversationId: String?) {
        remoteJids = recipients.mapNotNull { it.getImAddress(imSystem) }.toTypedArray()
        this.conversationId = conversationId
        state = null
    }

    fun setState(newState: ChatState) {
        handler.removeCallbacks(this)
        if (newState == ChatState.composing && running) {
            handler.postDelayed(this, PAUSE_DELAY_MS)
        }
        if (newState == state) return
        val id = conversationId
        val context = fragment.context
        if (id == null || remoteJids.isEmpty() || context == null) return
        state = newState
        logger.info("Chat state $newState for $id")
        context.startService(
            Intent(context, AppService::class.java)
                .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.CHAT_STATE_CHANGED")
                .putExtra("conversation id", id)
                .putExtra("remote jids", remoteJids)
                .putExtra("chat state", newState.ordinal)
        )
    }

    override fun run() {
        if (running) {
            setState(ChatState.paused)
        }
    }

    companion object {
        @JvmField
        val logger = TaggedLogger(ChatStateController::class.java)

        /** The callers name no delay; XEP-0085 suggests pausing after about 30 seconds. */
        const val PAUSE_DELAY_MS = 30000L
    }
}
