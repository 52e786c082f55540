package max

import org.json.JSONObject

/**
 * The Meta_Subscriber_MetaSphere_QuotaInfo indication: the mailbox's storage quota as last
 * received from the server.
 */
class QuotaInfoCommand(parameters: CommandContext) :
    BaseSubscriber("Meta_Subscriber_MetaSphere_QuotaInfo", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
