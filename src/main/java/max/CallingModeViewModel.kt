package max

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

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
}
