package max

import org.json.JSONObject

/**
 * Changes the subscriber's password or security email address; context and cos are what the server's error replies are handled with. Sent to the server as the MESSAGE_SECURITY service indication; data is the body sent.
 */
class SendNewPasswordOrEmailAddress(val context: AppContext, val cos: ClassOfService) : VersionedServiceIndication(ServiceRequest.MESSAGE_SECURITY) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
