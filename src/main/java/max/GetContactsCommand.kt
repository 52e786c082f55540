package max

import org.json.JSONArray
import org.json.JSONObject

/**
 * The Contacts indication: the subscriber's network address book as last received from the
 * server.
 */
class GetContactsCommand(parameters: CommandContext) : BaseSubscriber("Contacts", parameters) {
    @Volatile
    var contacts: JSONArray = JSONArray()
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        contacts = data.optJSONArray("Contact") ?: JSONArray()
        complete(isLast)
    }
}
