package max

import org.json.JSONObject

/**
 * Queries the shared call appearance numbers for the specified user.
 *
 * If the lookup succeeds, but there are no SCA numbers, then numbers will
 * be set to null in the parseData method.
 */
class SubscriberScaNumbers(parameters: CommandContext) : BaseSubscriber("SubscriberSCANumbers", parameters) {

    var numbers: Array<String>? = null

    override fun processData(data: JSONObject, jsonSubscriberSettings: JSONObject?, isServiceIndication: Boolean) {
        val jsonArray = data.optJSONArray("Number")
        // A missing or empty "Number" array gives null, never an empty array.
        if (jsonArray == null || jsonArray.length() <= 0) {
            numbers = null
        } else {
            val len = jsonArray.length()
            numbers = (0 until len).map {
                jsonArray.getString(it)
            }.toTypedArray()
        }
        // Completion is reported in both cases.
        complete(isServiceIndication)
    }

    companion object {
        private val logger = TaggedLogger(SubscriberScaNumbers::class.java)
    }
}
