package max

import org.json.JSONObject

/**
 * Changes the subscriber's unconditional call forwarding. Sent to the server as the UCF service indication; data is the body sent.
 */
class SendSubscriberUcfCommand() : VersionedServiceIndication(ServiceRequest.UCF) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
