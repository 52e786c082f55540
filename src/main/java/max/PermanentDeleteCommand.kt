package max

import org.json.JSONObject

/**
 * Deletes messages in the server's deleted folder for good: the ALL_MESSAGES_TO_DELETE service
 * indication aimed at the Trash folder; data is the body sent.
 */
class PermanentDeleteCommand() : VersionedServiceIndication(ServiceRequest.ALL_MESSAGES_TO_DELETE) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = JSONObject(data.toString()).put("Folder", "Trash").toString()
}
