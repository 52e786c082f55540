package max

import org.json.JSONObject

/**
 * The Meta_Subscriber_MetaSphere_MessageSecurity indication: the account's security settings
 * (security email address, email login) as last received from the server.
 */
class AccountSettingsCommand(parameters: CommandContext) :
    BaseSubscriber("Meta_Subscriber_MetaSphere_MessageSecurity", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
