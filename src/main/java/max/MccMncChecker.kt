package max

import android.content.Context
import android.telephony.TelephonyManager

/**
 * Checks the SIM's operator code (MCC+MNC) against the values the service provider allows.
 */
object MccMncChecker {
    @JvmField
    val LOG = TaggedLogger(MccMncChecker::class.java)

    /** True when the SIM's MCC+MNC equals one of the allowed values; false with no SIM. */
    @JvmStatic
    fun matches(context: Context, allowedValues: List<String>): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simOperator = telephonyManager.simOperator ?: return false
        return allowedValues.any { it.trim() == simOperator }
    }
}
