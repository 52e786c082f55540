package max

import org.json.JSONObject

/**
 * The SubscriberUncondCallForw indication: the subscriber's unconditional call forwarding settings as last received from the server.
 */
class SubscriberUncondCallForwCommand(parameters: CommandContext) : BaseSubscriber("SubscriberUncondCallForw", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
