package max

import android.content.Intent
import com.cysadex.engine.AppService
import com.cysadex.global.App

/**
 * Holds the conversation repository the chat code shares. It is made on first use and dropped when
 * the chat session ends.
 */
object ChatMessageStore {
    @Volatile
    private var repository: ConversationRepository? = null

    @JvmStatic
    fun getConversationRepository(): ConversationRepository =
        repository ?: synchronized(this) {
            repository ?: ConversationRepository().also { repository = it }
        }

    /** The repository if one was made, without making one. */
    @JvmStatic
    fun current(): ConversationRepository? = repository

    /**
     * The chat list is on screen: its chat notifications are cleared, and the contact requests it
     * lists count as seen (the service acknowledges them, im.ACK_ROSTER_REQUESTS).
     */
    @JvmStatic
    fun onChatListShown() {
        NotificationHelper().clearChatNotifications()
        val context = App.getAppContext()
        context.startService(Intent(context, AppService::class.java)
            .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.ACK_ROSTER_REQUESTS"))
    }

    @JvmStatic
    fun clear() {
        repository = null
    }
}
