/*
 * Builds the label for a caller-ID option by formatting the stored username and the "calling party
 * number" account setting, and looking up a name for that raw number. The separator, username,
 * number and name are passed as format arguments to the option's string resource. Subclasses
 * supply optionName, which toString returns, and optionValue.
 */
package max

import android.content.Context
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Options for the outgoing caller ID.
 */
sealed class OutgoingCallerIdOption : KoinComponent {

    /**
     * Both helpers are resolved lazily from Koin on first use.
     */
    private val callerNameFormatter by inject<PhoneNumberFormatter>()
    private val numberNormalizer by inject<ContactNumberLookup>()

    fun buildCallerIdLabel(context: Context): String {
        val username = callerNameFormatter.formatForDisplay(get<PpsDataStore>().getUsername())
        var separator = ""
        val callingPartyNumberRaw = AccountTypes.getString("calling party number", "")
        val callingPartyNumber = callerNameFormatter.formatForDisplay(callingPartyNumberRaw)
        val callingPartyName = numberNormalizer.lookupName(callingPartyNumberRaw) ?: ""
        // The separator stays empty only for ConfiguredNumber when no name is found for the
        // number; every other option always gets it.
        if (this !is ConfiguredNumber || callingPartyName != "") {
            separator = context.getString(R.string.settings_outgoing_caller_id_separator)
        }
        val stringId = when (this) {
            PartyNumber -> 0
            SubscriberDn -> R.string.settings_outgoing_caller_id_subscriber_number
            ConfiguredNumber -> R.string.settings_outgoing_caller_id_configured_party_number
        }
        return context.getString(stringId, separator, username, callingPartyNumber, callingPartyName)
    }

    override fun toString(): String {
        return optionName
    }

    abstract val optionName: String

    abstract val optionValue: Int
}
