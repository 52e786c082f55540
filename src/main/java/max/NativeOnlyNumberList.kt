package max

import android.telephony.PhoneNumberUtils

/**
 * Numbers that are only ever dialled through the device's cellular dialer: the emergency numbers.
 */
object NativeOnlyNumberList {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNativeOnly(number: String?): Boolean {
        if (number.isNullOrEmpty()) return false
        return PhoneNumberUtils.isEmergencyNumber(PhoneNumberUtils.extractNetworkPortion(number))
    }
}
