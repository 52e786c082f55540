/*
 * Logs the outcome of an avatar change to the settings log, including any failure reason.
 */
package max

class AvatarChangeCallback : SettingsCallbacks.SendCallback {

    override fun onFailure(reason: String?) {
        SettingsFragment.LOG.info("Failed to change avatar: $reason")
    }

    override fun onSuccess() {
        SettingsFragment.LOG.info("Avatar changed.")
    }
}
