package max

import org.json.JSONObject

/**
 * The SubscriberFMFM indication: the subscriber's find-me-follow-me settings as last received from the server.
 */
class SubscriberFmfmCommand(parameters: CommandContext) : BaseSubscriber("SubscriberFMFM", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
