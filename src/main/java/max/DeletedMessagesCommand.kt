package max

import org.json.JSONArray
import org.json.JSONObject

/**
 * The Meta_Subscriber_MetaSphere_VoicemailMessages indication, kept for the messages of the
 * server's Trash folder. Requested only while the class of service allows voicemail.
 */
class DeletedMessagesCommand(
    parameters: CommandContext,
    val cos: ClassOfService,
    val accountSettings: AccountSettingsCommand
) : BaseSubscriber("Meta_Subscriber_MetaSphere_VoicemailMessages", parameters) {
    @Volatile
    var messages: JSONArray = JSONArray()
        private set

    override fun isEnabled(): Boolean = cos.isVoicemailAllowed

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        messages = InboxMessagesCommand.messagesInFolder(data.optJSONArray("array") ?: JSONArray(), "Trash")
        complete(isLast)
    }
}
