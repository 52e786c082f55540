package max

import org.json.JSONObject

/**
 * The Msph_Subscriber_BaseInformation indication: the subscriber's base information as last
 * received from the server.
 */
class SubscriberBaseInformationCommand(parameters: CommandContext) :
    BaseSubscriber("Msph_Subscriber_BaseInformation", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
