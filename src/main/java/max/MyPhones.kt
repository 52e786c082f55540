package max

import android.content.Context

/**
 * Reads the CTD source numbers saved by CallbackNumbersActivity as "name1:number1|name2:number2".
 * Entry 0 is always the callback (mailbox) number, which the user cannot change.
 */
object MyPhones {

    @JvmStatic
    fun getPhonesArray(context: Context, savedNumbers: String?, callbackNumber: String?): ArrayList<KeyValueFlag> {
        val phones = ArrayList<KeyValueFlag>()
        if (!savedNumbers.isNullOrEmpty()) {
            for (entry in savedNumbers.split("|")) {
                val separator = entry.lastIndexOf(':')
                if (separator < 0) {
                    continue
                }
                phones.add(KeyValueFlag(entry.substring(0, separator), entry.substring(separator + 1), false))
            }
        }
        if (callbackNumber != null) {
            if (phones.isEmpty()) {
                phones.add(KeyValueFlag(callbackNumber, callbackNumber, false))
            } else {
                phones[0].second = callbackNumber
            }
        }
        return phones
    }
}
