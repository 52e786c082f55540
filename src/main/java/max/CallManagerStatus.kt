/*
 * Provides the label and optional icon shown for the call manager setting, in three forms: the
 * selected profile's name from the shared service holder, a do-not-disturb flag from a BcmState,
 * or the profile held in CallManagerStore. Each form reads its source on every call, so the result
 * tracks the latest state.
 */
package max

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

sealed class CallManagerStatus() {

    /**
     * Null means there is nothing to show; only UnavailableStatus returns null here.
     */
    abstract fun getText(): String?

    @DrawableRes
    abstract fun getIconRes(): Int?

    object UnavailableStatus : CallManagerStatus() {
        override fun getText(): String? {
            val serviceHolder = ServiceHolder.instance
            if (serviceHolder != null) {
                // Only the profile reference is read under the holder's lock; its name is read
                // after the lock is released.
                val icmProfile = synchronized(serviceHolder) {
                    serviceHolder.selectedProfile
                }
                if (icmProfile != null) {
                    return icmProfile.profileName
                }
            }
            // Reached when either the holder or its selected profile is missing.
            return null
        }

        override fun getIconRes() = null
    }

    class BcmDataStatus(private val context: Context,
                        private val bcmData: BcmState) : CallManagerStatus() {
        override fun getText(): String? {
            val stringResId =
                if (bcmData.data.getDoNotDisturb())
                    R.string.settings_call_manager_value_dnd
                else
                    R.string.settings_call_manager_value_available
            return context.getString(stringResId)
        }

        override fun getIconRes() = if (bcmData.data.getDoNotDisturb()) R.drawable.cm_dnd else R.drawable.cm_available
    }

    class ProfileStatus constructor(private val context: Context) : CallManagerStatus() {
        override fun getText(): String? {
            val table: SimpleIcmSettings = CallManagerStore.instance.current()
            @StringRes val textRes =
                when (table.profile) {
                    SimpleIcmSettings.Profile.DEFAULT -> R.string.settings_call_manager_value_available
                    SimpleIcmSettings.Profile.DND -> R.string.settings_call_manager_value_dnd
                    SimpleIcmSettings.Profile.FORWARD -> R.string.settings_call_manager_value_forward_calls
                }
            val text = context.getString(textRes)
            return text
        }

        @DrawableRes
        override fun getIconRes(): Int? {
            val table: SimpleIcmSettings = CallManagerStore.instance.current()
            @DrawableRes val iconRes =
                when (table.profile) {
                    SimpleIcmSettings.Profile.DEFAULT -> R.drawable.cm_available
                    SimpleIcmSettings.Profile.DND -> R.drawable.cm_dnd
                    SimpleIcmSettings.Profile.FORWARD -> R.drawable.bcm_forward
                }
            return iconRes
        }

        companion object
    }
}
