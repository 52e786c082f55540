package max

import org.json.JSONObject

/**
 * Marks messages as read on the server. Sent to the server as the ALL_MESSAGES_TO_MARK_AS_READ service indication; data is the body sent.
 */
class MarkAsReadCommand() : VersionedServiceIndication(ServiceRequest.ALL_MESSAGES_TO_MARK_AS_READ) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
