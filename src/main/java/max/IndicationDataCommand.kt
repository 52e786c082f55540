package max

import org.json.JSONObject

/**
 * A subscriber to one service indication that keeps the data as last received from the server.
 */
open class IndicationDataCommand(name: String, parameters: CommandContext) : BaseSubscriber(name, parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
