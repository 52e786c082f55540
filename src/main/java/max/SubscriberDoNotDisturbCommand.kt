package max

import org.json.JSONObject

/**
 * The SubscriberDoNotDisturb indication: the subscriber's do-not-disturb settings as last received from the server.
 */
class SubscriberDoNotDisturbCommand(parameters: CommandContext) : BaseSubscriber("SubscriberDoNotDisturb", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
