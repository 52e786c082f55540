package max

import org.json.JSONArray
import org.json.JSONObject

/**
 * The SubscriberAllMessages indication: the messages of the server's Inbox folder as last
 * received. accountSettings is the account's security settings instance fetched beside it.
 */
class InboxMessagesCommand(parameters: CommandContext, val accountSettings: AccountSettingsCommand) :
    BaseSubscriber("SubscriberAllMessages", parameters) {
    @Volatile
    var messages: JSONArray = JSONArray()
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        messages = messagesInFolder(data.optJSONArray("array") ?: JSONArray(), "Inbox")
        complete(isLast)
    }

    companion object {
        /** The entries of messages whose Folder is folder (case ignored). */
        @JvmStatic
        fun messagesInFolder(messages: JSONArray, folder: String): JSONArray {
            val out = JSONArray()
            for (i in 0 until messages.length()) {
                val message = messages.optJSONObject(i) ?: continue
                if (folder.equals(message.optString("Folder"), ignoreCase = true)) {
                    out.put(message)
                }
            }
            return out
        }
    }
}
