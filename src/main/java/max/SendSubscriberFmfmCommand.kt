package max

import org.json.JSONObject

/**
 * Changes the subscriber's find-me-follow-me settings. Sent to the server as the FMFM service indication; data is the body sent.
 */
class SendSubscriberFmfmCommand() : VersionedServiceIndication(ServiceRequest.FMFM) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
