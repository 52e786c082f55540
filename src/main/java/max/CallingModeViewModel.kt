package max

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.core.context.GlobalContext

/**
 * Exposes the calling mode and the outgoing type together.
 */
open class CallingModeViewModel(
        val context: Context,
        val account: AccountInterface
) : ViewModel() {

    class CallingModeAndOutgoingType(
            val callingMode: CallingModeCosOption,
            val outgoingType: CallMethod?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CallingModeAndOutgoingType) return false

            if (callingMode != other.callingMode) return false
            if (outgoingType != other.outgoingType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = callingMode.hashCode()
            // A null outgoingType hashes as 0, which agrees with equals treating two nulls as
            // equal.
            result = 31 * result + (outgoingType?.hashCode() ?: 0)
            return result
        }

        override fun toString() =
                "CallingModeAndOutgoingType(callingMode=$callingMode, outgoingType=$outgoingType)"
    }

    /**
     * The pair is computed once, when the view model is built.
     */
    val callingModeLiveData = MutableLiveData<CallingModeAndOutgoingType>().apply {
        value = getCallingModeAndOutgoingType()
    }

    /**
     * The calling mode is always the default option; only the outgoing type comes from the
     * account.
     */
    fun getCallingModeAndOutgoingType() =
            CallingModeAndOutgoingType(CallingModeCosOption.load(), account.outgoingCallType)

    /** The incoming call ringtone, as a ringtone URI string. */
    val ringtoneLiveData = MutableLiveData<String>().apply { value = getRingtone() }

    val cosOptionLiveData = MutableLiveData<CallingModeCosOption>().apply { value = CallingModeCosOption.load() }

    val callMethodLiveData = MutableLiveData<CallMethod?>().apply { value = account.outgoingCallType }

    /** True when calls are made on Wi-Fi only. */
    val cellularStateLiveData = MutableLiveData<Boolean>().apply { value = getCellularState() }

    val nativeVoiceLiveData = MutableLiveData<Boolean>().apply { value = getNativeVoiceEnabled() }

    val inCallFeaturesLiveData = MutableLiveData<Boolean>().apply { value = inCallFeaturesState() }

    /** True asks the screen to open the overlay permission settings. */
    val requestOverlayPermissionLiveData = MutableLiveData<Boolean>()

    /** Null until an outgoing caller ID has been chosen. */
    val outgoingCallerIdLiveData = MutableLiveData<OutgoingCallerIdOption?>().apply { value = getOutgoingCallerId() }

    fun getRingtone(): String = GlobalContext.get().get<ImPreferences>().getIncomingCallRingtone()

    /** The stored flag allows cellular calls, so Wi-Fi only is its inverse. */
    fun getCellularState(): Boolean =
            !AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UserStored3GCalls", true)

    fun getNativeVoiceEnabled(): Boolean =
            account.mailboxValues?.getAsBoolean("native_voice_enabled") ?: false

    /** The user's in-call overlay choice. */
    fun inCallFeaturesState(): Boolean = OverlayParamsSource().isOverlayEnabled

    /** The option whose name is stored under "outgoing caller id"; PartyNumber while none is. */
    fun getOutgoingCallerId(): OutgoingCallerIdOption? {
        val name = AccountTypes.getString("outgoing caller id", null)
        return listOf(SubscriberDn, ConfiguredNumber, PartyNumber).firstOrNull { it.optionName == name } ?: PartyNumber
    }
}
