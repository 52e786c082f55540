package max

import android.content.Context
import android.telephony.TelephonyManager

/** Checks the SIM against the MCC/MNC values the service provider allows. */
object MccMncChecker {
    @JvmField
    val LOG = TaggedLogger(MccMncChecker::class.java)

    /**
     * True when the SIM's MCC+MNC (TelephonyManager.simOperator) is one of the allowed values.
     * Without a SIM there is nothing to match, so the result is false.
     */
    @JvmStatic
    fun matches(context: Context, allowedValues: List<String>): Boolean {
        val simOperator = context.getSystemService(TelephonyManager::class.java)?.simOperator
        if (simOperator.isNullOrEmpty()) {
            LOG.info("No SIM operator to check")
            return false
        }
        return allowedValues.any { it.trim() == simOperator }
    }
}
