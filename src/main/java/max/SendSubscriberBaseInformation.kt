package max

import org.json.JSONObject

/**
 * Changes the subscriber's base information. Sent to the server as the META_SUB_BASE_INFO service indication; data is the body sent.
 */
class SendSubscriberBaseInformation() : VersionedServiceIndication(ServiceRequest.META_SUB_BASE_INFO) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
