/*
 * Turns the Rule array of a subscriber JSON payload into FmfmRule values, then signals that
 * processing is complete. A missing array leaves the rules empty.
 */
package max

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SubscriberRules(parameters: CommandContext) : BaseSubscriber("SubscriberFMFMRules", parameters) {
    var rules: Array<FmfmRule> = emptyArray()
        private set

    @Throws(JSONException::class)
    override fun processData(data: JSONObject, original: JSONObject?, hasInitialData: Boolean) {
        // An empty object counts as an empty rule list.
        val rulesJson = data.optJSONArray("Rule") ?: if ("{}" == data.toString()) {
            JSONArray()
        } else {
            null
        }
        if (rulesJson != null) {
            rules = Array(rulesJson.length()) {
                val ruleItem = rulesJson.getJSONObject(it)
                // Order and RingingTimeout default to 0. NumberToRing is kept unless RuleType is
                // "Alert this subscriber", and a missing RuleType reads as "", so the number is
                // still taken.
                FmfmRule(
                    ruleItem.optInt("Order", 0),
                    if (ruleItem.optString("RuleType") != "Alert this subscriber") {
                        ruleItem.optString("NumberToRing")
                    } else {
                        null
                    },
                    ruleItem.optInt("RingingTimeout", 0)
                )
            }
        } else {
            rules = emptyArray()
        }
        // Reached only after rules are set; a non-object entry makes getJSONObject throw before
        // this point.
        complete(hasInitialData)
    }

    companion object {
        private val LOG: TaggedLogger = TaggedLogger(SubscriberRules::class.java)
    }
}
