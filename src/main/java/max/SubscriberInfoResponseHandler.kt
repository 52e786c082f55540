/*
 * Parses a subscriber info response whose data array holds typed items, logs each item and hands
 * it to every registered mailbox thread. An item with a non-empty errors array is first offered to
 * the threads as an error. If no thread claims it, handleErrors runs, and unclaimed items are then
 * passed on as data together with their object identity.
 */
package max

import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class SubscriberInfoResponseHandler(commPortalSession: CommPortalConnection, subscriber: String?) :
    ResponseCallback(commPortalSession, subscriber) {

    @Throws(SessionExpiredException::class, JSONException::class)
    override fun handleResponse(response: Response) {
        val body = response.body!!.string()
        val array_data = JSONObject(body).getJSONArray("data")
        val length = array_data.length()
        // The loop runs over a copy taken under the owners lock, so threads added or removed
        // meanwhile do not disturb it.
        val arrayList = synchronized(commPortalSession.owners) {
            ArrayList<MailboxThread>(commPortalSession.owners)
        }
        for (i in 0 until length) {
            val item: JSONObject = array_data.getJSONObject(i)
            // The slot is cleared once read, so a later dump of array_data shows processed items
            // as null.
            array_data.put(i, JSONObject.NULL)
            val type = item.getString("dataType")
            LOG.logServer("SI type: $type")
            if (UNLOGGED_DATA_TYPES.contains(type)) {
                LOG.logServer("SI body: *** unlogged " + item.toString().length + " chars as SI is typically big ***")
            } else if (type == "SubscriberAllMessages") {
                // Only a few fields of each message are logged
                val sb = StringBuilder("SI messages body: [")
                val array_value = item.getJSONArray("data")
                for (i2 in 0 until array_value.length()) {
                    sb.append("{")
                    val receivedMessage = array_value.getJSONObject(i2)
                    val clientKeyks = receivedMessage.names()!!
                    for (i3 in 0 until clientKeyks.length()) {
                        val itemInfo = clientKeyks.get(i3) as String
                        val itemData = receivedMessage.get(itemInfo).toString()
                        // Only these keys are kept, in the order names() returns them. For
                        // example, a message with Id, Body and From logs Id and From but not Body.
                        if (listOf("ReadReceipt", "CalledNumber", "Type", "HasVideo", "Received", "Id", "From").contains(itemInfo)) {
                            sb.append(itemInfo)
                            sb.append(":")
                            sb.append(itemData)
                            sb.append(",")
                        }
                    }
                    sb.append("},")
                }
                LOG.logServer(sb.append("]").toString())
            } else {
                LOG.logServer("SI body: $item")
            }
            val fullDataType = item.getString("dataType")
            var found = false
            try {
                // A missing errors array throws JSONException and skips to the data path. An empty
                // array still reaches handleErrors.
                val errors = item.getJSONArray("errors")
                if (errors.length() > 0) {
                    LOG.error("Get errors: $errors")
                    val errorObject = JSONObject()
                    errorObject.put("errors", errors)
                    for (mailboxThread in arrayList) {
                        // The call comes before ||, so every thread sees the error even after one
                        // has claimed it.
                        found = mailboxThread.processMessage(errorObject, fullDataType) || found
                    }
                }
                if (!found) {
                    handleErrors(fullDataType, errors, sessionId)
                }
            } catch (e: JSONException) {
                // Items without an errors array are handled as data below
            }
            if (!found) {
                var data = JSONObject()
                try {
                    data = item.getJSONObject("data")
                } catch (e: JSONException) {
                    try {
                        // An array-valued data field is wrapped under the key array. If data is
                        // neither an object nor an array, an empty object is sent.
                        data.put("array", item.getJSONArray("data"))
                    } catch (e1: JSONException) {
                        LOG.error("Error in JSON, dataType: $fullDataType, data: $array_data")
                    }
                }
                // A missing objectIdentity throws JSONException out of handleResponse.
                val objectIdentity = item.getJSONObject("objectIdentity")
                for (mailboxThread in arrayList) {
                    // The last flag is true only for the final item, for example i == 2 when three
                    // items arrived.
                    mailboxThread.handleIndication(data, fullDataType, objectIdentity, i == length - 1)
                }
            }
        }
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(SubscriberInfoResponseHandler::class.java)

        @JvmField
        val UNLOGGED_DATA_TYPES: List<String> = listOf(
            "Contacts",
            "Meta_SubscriberDevice_MetaSphere_ICM",
            "Msph_BusinessGroup_ChildrenList_Subscriber_AllFragments",
            "Meta_BusinessGroup_DialingPlan_NamedShortCodesList"
        )
    }
}
