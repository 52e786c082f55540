package max

import org.json.JSONArray
import org.json.JSONObject

/**
 * The ContactGroups indication: the subscriber's contact groups, which the ICM rules name by
 * UniqueID.
 */
class ContactGroups(parameters: CommandContext) : BaseSubscriber("ContactGroups", parameters) {
    @Volatile
    @JvmField
    var groups: JSONArray = JSONArray()

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        groups = data.optJSONArray("ContactGroup") ?: JSONArray()
        complete(isLast)
    }
}
