package max

import android.content.Context
import android.telephony.TelephonyManager

/** Checks the SIM against the MCC/MNC values the service provider allows. */
object MccMncChecker {
    @JvmField
    val LOG = TaggedLogger(MccMncChecker::class.java)

    /** The SIM's MCC+MNC from the last check; empty when it could not be read. */
    @JvmField
    var mccMnc = ""

    /** Why the last check could not read the MCC+MNC; empty when it could. */
    @JvmField
    var retrievalError = ""

    /**
     * True when the SIM's MCC+MNC (TelephonyManager.simOperator) is one of the allowed values.
     * Without a SIM there is nothing to match, so the result is false.
     */
    @JvmStatic
    fun matches(context: Context, allowedValues: List<String>): Boolean {
        val simOperator = context.getSystemService(TelephonyManager::class.java)?.simOperator
        mccMnc = simOperator ?: ""
        if (simOperator.isNullOrEmpty()) {
            LOG.info("No SIM operator to check")
            retrievalError = "No SIM operator"
            return false
        }
        retrievalError = ""
        return allowedValues.any { it.trim() == simOperator }
    }
}
