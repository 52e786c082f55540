package max

import androidx.lifecycle.Observer

/**
 * Shows the SSL pinning warning on the settings banner while any pinning check has failed.
 */
class AnyPinningFailuresObserver(private val fragment: SettingsFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            fragment.warnings.add(SettingsFragment.WarningType.SSL_PINNING_FAILURE)
        } else {
            fragment.warnings.remove(SettingsFragment.WarningType.SSL_PINNING_FAILURE)
        }
        fragment.updateWarningBanner()
    }
}
