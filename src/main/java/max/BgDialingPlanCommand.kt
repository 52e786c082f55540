package max

import org.json.JSONObject

/**
 * The Meta_BusinessGroup_DialingPlan_NamedShortCodesList indication: the business group's named
 * short codes as last received from the server.
 */
class BgDialingPlanCommand(parameters: CommandContext) :
    BaseSubscriber("Meta_BusinessGroup_DialingPlan_NamedShortCodesList", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
