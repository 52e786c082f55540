package max

import org.json.JSONObject

/**
 * Moves messages to the server's deleted folder. Sent to the server as the ALL_MESSAGES_TO_DELETE service indication; data is the body sent.
 */
class DeleteCommand() : VersionedServiceIndication(ServiceRequest.ALL_MESSAGES_TO_DELETE) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
