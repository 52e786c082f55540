package max

import org.json.JSONObject

/**
 * Changes the subscriber's do-not-disturb setting. Sent to the server as the DND service indication; data is the body sent.
 */
class SendSubscriberDoNotDisturbCommand() : VersionedServiceIndication(ServiceRequest.DND) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
