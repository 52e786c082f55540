package max

/**
 * Told by the SIP manager each time its registration state is set.
 */
interface RegistrationListener {
    fun onRegistrationStateChanged(state: NotificationState)
}
