package max

import org.json.JSONObject

/**
 * Signs the subscriber up for meetings. Sent to the server as the ZOOM_SIGN_UP service indication; data is the body sent.
 */
class SendZoomSignUpCommand() : VersionedServiceIndication(ServiceRequest.ZOOM_SIGN_UP) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
