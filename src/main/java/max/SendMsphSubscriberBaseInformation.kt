package max

import org.json.JSONObject

/**
 * Changes the subscriber's Msph base information. Sent to the server as the MSPH_SUB_BASE_INFO service indication; data is the body sent.
 */
class SendMsphSubscriberBaseInformation() : VersionedServiceIndication(ServiceRequest.MSPH_SUB_BASE_INFO) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
