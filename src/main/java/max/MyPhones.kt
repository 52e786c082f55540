package max

import android.content.Context

/**
 * Reads the CTD source numbers saved by CallbackNumbersActivity as "name1:number1|name2:number2".
 * Entry 0 is always the callback (mailbox) number, which the user cannot change. An entry with a
 * number can be called from; the CTD source list offers to add a phone for one without.
 */
object MyPhones {

    @JvmStatic
    fun getPhonesArray(context: Context, savedNumbers: String?, callbackNumber: String?): ArrayList<KeyValueFlag> {
        val phones = ArrayList<KeyValueFlag>()
        // The column's default "XXX:xxx" means no phones are set up yet.
        if (!savedNumbers.isNullOrEmpty() && savedNumbers != "XXX:xxx") {
            for (entry in savedNumbers.split("|")) {
                val separator = entry.lastIndexOf(':')
                if (separator < 0) {
                    continue
                }
                val number = entry.substring(separator + 1)
                phones.add(KeyValueFlag(entry.substring(0, separator), number, number.isNotEmpty()))
            }
        }
        if (callbackNumber != null) {
            if (phones.isEmpty()) {
                phones.add(KeyValueFlag(callbackNumber, callbackNumber, callbackNumber.isNotEmpty()))
            } else {
                phones[0] = KeyValueFlag(phones[0].first, callbackNumber, callbackNumber.isNotEmpty())
            }
        }
        return phones
    }
}
